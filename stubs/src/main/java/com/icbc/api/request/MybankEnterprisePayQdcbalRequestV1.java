// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qdcbal/V1, with the members 017_ecny sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterprisePayQdcbalResponseV1;

/**
 * Bean with no behaviour of its own: the business content holds the header, an int totalNum that
 * reads 0 when unset, and a list of rd entries, each with account number, currency and iSeqNo.
 */
public class MybankEnterprisePayQdcbalRequestV1 extends IcbcRequest<MybankEnterprisePayQdcbalRequestV1.MybankEnterprisePayQdcbalRequestBizV1, MybankEnterprisePayQdcbalResponseV1> {

    public MybankEnterprisePayQdcbalRequestV1() {
        super(MybankEnterprisePayQdcbalResponseV1.class);
    }

    public static class MybankEnterprisePayQdcbalRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private int totalNum;
        private List<MybankEnterprisePayQdcbalRequestRdV1> rd;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public int getTotalNum() { return totalNum; }
        public void setTotalNum(int totalNum) { this.totalNum = totalNum; }
        public List<MybankEnterprisePayQdcbalRequestRdV1> getRd() { return rd; }
        public void setRd(List<MybankEnterprisePayQdcbalRequestRdV1> rd) { this.rd = rd; }
    }

    public static class MybankEnterprisePayQdcbalRequestRdV1 {

        private String accountNo;
        private String currency;
        private String iSeqNo;

        public String getAccountNo() { return accountNo; }
        public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
        public String getCurrency() { return currency; }
        public void setCurrency(String currency) { this.currency = currency; }
        public String getiSeqNo() { return iSeqNo; }
        public void setiSeqNo(String iSeqNo) { this.iSeqNo = iSeqNo; }
    }
}
