// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/account/meahisbalqry/V1, with the members 018_opa (017_ecny reads its answer in an unused parser) sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterpriseAccountMeahisbalqryResponseV1;

public class MybankEnterpriseAccountMeahisbalqryRequestV1 extends IcbcRequest<MybankEnterpriseAccountMeahisbalqryRequestV1.MybankEnterpriseAccountMeahisbalqryRequestBizV1, MybankEnterpriseAccountMeahisbalqryResponseV1> {

    public MybankEnterpriseAccountMeahisbalqryRequestV1() {
        super(MybankEnterpriseAccountMeahisbalqryResponseV1.class);
    }

    public static class MybankEnterpriseAccountMeahisbalqryRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private String accountNo;
        private String currency;
        private String beginDate;
        private String endDate;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getAccountNo() { return accountNo; }
        public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
        public String getCurrency() { return currency; }
        public void setCurrency(String currency) { this.currency = currency; }
        public String getBeginDate() { return beginDate; }
        public void setBeginDate(String beginDate) { this.beginDate = beginDate; }
        public String getEndDate() { return endDate; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
    }
}
