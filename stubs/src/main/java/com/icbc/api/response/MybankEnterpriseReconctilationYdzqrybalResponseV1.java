// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/reconctilation/ydzqrybal/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseReconctilationYdzqrybalResponseV1 extends IcbcResponse {

    private List<MybankEnterpriseReconctilationYdzqrybalResponseRdV1> rd;

    public List<MybankEnterpriseReconctilationYdzqrybalResponseRdV1> getRd() { return rd; }

    public static class MybankEnterpriseReconctilationYdzqrybalResponseRdV1 {

        private String accNo;
        private String dzdNo;
        private String dzFlag;
        private String currCode;
        private Long balance;
        private String dZGenDate;

        public String getAccNo() { return accNo; }
        public String getDzdNo() { return dzdNo; }
        public String getDzFlag() { return dzFlag; }
        public String getCurrCode() { return currCode; }
        public Long getBalance() { return balance; }
        public String getdZGenDate() { return dZGenDate; }
    }
}
