// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/qpshuadvqry/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class InvestmentEnterpriseFinancialQpshuadvqryResponseV1 extends IcbcResponse {

    private List<InvestmentEnterpriseFinancialQpshuadvqryResponseRdV1> rd;

    public List<InvestmentEnterpriseFinancialQpshuadvqryResponseRdV1> getRd() { return rd; }

    public static class InvestmentEnterpriseFinancialQpshuadvqryResponseRdV1 {

        private String iSequenceNo;
        private String result;
        private String iReturnMsg;

        public String getiSequenceNo() { return iSequenceNo; }
        public String getResult() { return result; }
        public String getiReturnMsg() { return iReturnMsg; }
    }
}
