// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qdcdetail/V1, with the members 017_ecny sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterprisePayQdcdetailResponseV1;

/**
 * Bean with no behaviour of its own: the business content is a single flat set of string fields
 * (account, currency, loanSign, date range and nextTag), with no list of entries.
 */
public class MybankEnterprisePayQdcdetailRequestV1 extends IcbcRequest<MybankEnterprisePayQdcdetailRequestV1.MybankEnterprisePayQdcdetailRequestBizV1, MybankEnterprisePayQdcdetailResponseV1> {

    public MybankEnterprisePayQdcdetailRequestV1() {
        super(MybankEnterprisePayQdcdetailResponseV1.class);
    }

    public static class MybankEnterprisePayQdcdetailRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private String accountNo;
        private String currency;
        private String loanSign;
        private String beginDate;
        private String endDate;
        private String nextTag;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getAccountNo() { return accountNo; }
        public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
        public String getCurrency() { return currency; }
        public void setCurrency(String currency) { this.currency = currency; }
        public String getLoanSign() { return loanSign; }
        public void setLoanSign(String loanSign) { this.loanSign = loanSign; }
        public String getBeginDate() { return beginDate; }
        public void setBeginDate(String beginDate) { this.beginDate = beginDate; }
        public String getEndDate() { return endDate; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
        public String getNextTag() { return nextTag; }
        public void setNextTag(String nextTag) { this.nextTag = nextTag; }
    }
}
