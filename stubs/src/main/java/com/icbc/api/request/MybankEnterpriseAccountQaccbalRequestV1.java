// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/account/qaccbal/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterpriseAccountQaccbalResponseV1;

/**
 * Ties the qaccbal business bean to its response bean. execute writes biz_content from the fields'
 * own names, so the keys here are fSeqno and iSeqno, spelled as these fields are, not fSeqNo and
 * iSeqNo. Each Rd bean becomes one element of rd, and the answer is read into the class given to
 * super.
 */
public class MybankEnterpriseAccountQaccbalRequestV1 extends IcbcRequest<MybankEnterpriseAccountQaccbalRequestV1.MybankEnterpriseAccountQaccbalRequestBizV1, MybankEnterpriseAccountQaccbalResponseV1> {

    public MybankEnterpriseAccountQaccbalRequestV1() {
        super(MybankEnterpriseAccountQaccbalResponseV1.class);
    }

    public static class MybankEnterpriseAccountQaccbalRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqno;
        private int totalNum;
        private String cis;
        private String bankCode;
        private String loginId;
        private List<MybankEnterpriseAccountQaccbalRequestRdV1> rd;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqno() { return fSeqno; }
        public void setfSeqno(String fSeqno) { this.fSeqno = fSeqno; }
        public int getTotalNum() { return totalNum; }
        public void setTotalNum(int totalNum) { this.totalNum = totalNum; }
        public String getCis() { return cis; }
        public void setCis(String cis) { this.cis = cis; }
        public String getBankCode() { return bankCode; }
        public void setBankCode(String bankCode) { this.bankCode = bankCode; }
        public String getLoginId() { return loginId; }
        public void setLoginId(String loginId) { this.loginId = loginId; }
        public List<MybankEnterpriseAccountQaccbalRequestRdV1> getRd() { return rd; }
        public void setRd(List<MybankEnterpriseAccountQaccbalRequestRdV1> rd) { this.rd = rd; }
    }

    public static class MybankEnterpriseAccountQaccbalRequestRdV1 {

        private String accountNo;
        private String currency;
        private String iSeqno;
        private String bankType;

        public String getAccountNo() { return accountNo; }
        public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
        public String getCurrency() { return currency; }
        public void setCurrency(String currency) { this.currency = currency; }
        public String getiSeqno() { return iSeqno; }
        public void setiSeqno(String iSeqno) { this.iSeqno = iSeqno; }
        public String getBankType() { return bankType; }
        public void setBankType(String bankType) { this.bankType = bankType; }
    }
}
