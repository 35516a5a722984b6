// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/qpshuadvqry/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.InvestmentEnterpriseFinancialQpshuadvqryResponseV1;

public class InvestmentEnterpriseFinancialQpshuadvqryRequestV1 extends IcbcRequest<InvestmentEnterpriseFinancialQpshuadvqryRequestV1.InvestmentEnterpriseFinancialQpshuadvqryRequestBizV1, InvestmentEnterpriseFinancialQpshuadvqryResponseV1> {

    public InvestmentEnterpriseFinancialQpshuadvqryRequestV1() {
        super(InvestmentEnterpriseFinancialQpshuadvqryResponseV1.class);
    }

    public static class InvestmentEnterpriseFinancialQpshuadvqryRequestBizV1 extends IcbcBizContent {

        private String fSeqNo;
        private String qryFSeqNo;

        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getQryFSeqNo() { return qryFSeqNo; }
        public void setQryFSeqNo(String qryFSeqNo) { this.qryFSeqNo = qryFSeqNo; }
    }
}
