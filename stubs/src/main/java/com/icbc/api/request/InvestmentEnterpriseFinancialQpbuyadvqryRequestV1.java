// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/qpbuyadvqry/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.InvestmentEnterpriseFinancialQpbuyadvqryResponseV1;

public class InvestmentEnterpriseFinancialQpbuyadvqryRequestV1 extends IcbcRequest<InvestmentEnterpriseFinancialQpbuyadvqryRequestV1.InvestmentEnterpriseFinancialQpbuyadvqryRequestBizV1, InvestmentEnterpriseFinancialQpbuyadvqryResponseV1> {

    public InvestmentEnterpriseFinancialQpbuyadvqryRequestV1() {
        super(InvestmentEnterpriseFinancialQpbuyadvqryResponseV1.class);
    }

    public static class InvestmentEnterpriseFinancialQpbuyadvqryRequestBizV1 extends IcbcBizContent {

        private String fSeqNo;
        private String qryfSeqNo;

        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getQryfSeqNo() { return qryfSeqNo; }
        public void setQryfSeqNo(String qryfSeqNo) { this.qryfSeqNo = qryfSeqNo; }
    }
}
