// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/qxlcfeqry/V1, with the members 018_opa (QueryQuota, which no job calls) sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.InvestmentEnterpriseFinancialQxlcfeqryResponseV1;

public class InvestmentEnterpriseFinancialQxlcfeqryRequestV1 extends IcbcRequest<InvestmentEnterpriseFinancialQxlcfeqryRequestV1.InvestmentEnterpriseFinancialQxlcfeqryRequestBizV1, InvestmentEnterpriseFinancialQxlcfeqryResponseV1> {

    public InvestmentEnterpriseFinancialQxlcfeqryRequestV1() {
        super(InvestmentEnterpriseFinancialQxlcfeqryResponseV1.class);
    }

    public static class InvestmentEnterpriseFinancialQxlcfeqryRequestBizV1 extends IcbcBizContent {

        private String fSeqNo;
        private String accountNo;
        private String accountName;
        private String nextTag;

        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getAccountNo() { return accountNo; }
        public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
        public String getAccountName() { return accountName; }
        public void setAccountName(String accountName) { this.accountName = accountName; }
        public String getNextTag() { return nextTag; }
        public void setNextTag(String nextTag) { this.nextTag = nextTag; }
    }
}
