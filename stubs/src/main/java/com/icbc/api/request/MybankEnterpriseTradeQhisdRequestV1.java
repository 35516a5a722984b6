// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/trade/qhisd/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterpriseTradeQhisdResponseV1;

public class MybankEnterpriseTradeQhisdRequestV1 extends IcbcRequest<MybankEnterpriseTradeQhisdRequestV1.MybankEnterpriseTradeQhisdRequestBizV1, MybankEnterpriseTradeQhisdResponseV1> {

    public MybankEnterpriseTradeQhisdRequestV1() {
        super(MybankEnterpriseTradeQhisdResponseV1.class);
    }

    public static class MybankEnterpriseTradeQhisdRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqno;
        private String accountNo;
        private String currency;
        private String beginDate;
        private String endDate;
        private String nextTag;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqno() { return fSeqno; }
        public void setfSeqno(String fSeqno) { this.fSeqno = fSeqno; }
        public String getAccountNo() { return accountNo; }
        public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
        public String getCurrency() { return currency; }
        public void setCurrency(String currency) { this.currency = currency; }
        public String getBeginDate() { return beginDate; }
        public void setBeginDate(String beginDate) { this.beginDate = beginDate; }
        public String getEndDate() { return endDate; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
        public String getNextTag() { return nextTag; }
        public void setNextTag(String nextTag) { this.nextTag = nextTag; }
    }
}
