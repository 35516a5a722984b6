// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/qpbuyadvqry/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class InvestmentEnterpriseFinancialQpbuyadvqryResponseV1 extends IcbcResponse {

    private List<InvestmentEnterpriseFinancialQpbuyadvqryResponseRdV1> rd;

    public List<InvestmentEnterpriseFinancialQpbuyadvqryResponseRdV1> getRd() { return rd; }

    public static class InvestmentEnterpriseFinancialQpbuyadvqryResponseRdV1 {

        private String iSeqNo;
        private String result;
        private String iReturnMsg;

        public String getiSeqNo() { return iSeqNo; }
        public String getResult() { return result; }
        public String getiReturnMsg() { return iReturnMsg; }
    }
}
