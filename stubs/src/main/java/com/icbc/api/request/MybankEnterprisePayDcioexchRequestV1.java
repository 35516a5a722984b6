// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/dcioexch/V1, with the members 017_ecny sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterprisePayDcioexchResponseV1;

/**
 * Bean with no behaviour of its own: the constructor passes the response class to IcbcRequest, and
 * the nested business-content class keeps the batch header and a list of rd entries as plain
 * fields. An unset instrCount reads as 0 because it is an int, while an unset totalAmount or entry
 * amount is a null Long.
 */
public class MybankEnterprisePayDcioexchRequestV1 extends IcbcRequest<MybankEnterprisePayDcioexchRequestV1.MybankEnterprisePayDcioexchRequestBizV1, MybankEnterprisePayDcioexchResponseV1> {

    public MybankEnterprisePayDcioexchRequestV1() {
        super(MybankEnterprisePayDcioexchResponseV1.class);
    }

    public static class MybankEnterprisePayDcioexchRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private int instrCount;
        private Long totalAmount;
        private List<MybankEnterprisePayDcioexchRequestRdV1> rd;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public int getInstrCount() { return instrCount; }
        public void setInstrCount(int instrCount) { this.instrCount = instrCount; }
        public Long getTotalAmount() { return totalAmount; }
        public void setTotalAmount(Long totalAmount) { this.totalAmount = totalAmount; }
        public List<MybankEnterprisePayDcioexchRequestRdV1> getRd() { return rd; }
        public void setRd(List<MybankEnterprisePayDcioexchRequestRdV1> rd) { this.rd = rd; }
    }

    public static class MybankEnterprisePayDcioexchRequestRdV1 {

        private String operType;
        private String uniBusiId;
        private String iSeqNo;
        private String walletId;
        private String walletName;
        private String postScript;
        private String accno;
        private Long amount;
        private String currType;

        public String getOperType() { return operType; }
        public void setOperType(String operType) { this.operType = operType; }
        public String getUniBusiId() { return uniBusiId; }
        public void setUniBusiId(String uniBusiId) { this.uniBusiId = uniBusiId; }
        public String getiSeqNo() { return iSeqNo; }
        public void setiSeqNo(String iSeqNo) { this.iSeqNo = iSeqNo; }
        public String getWalletId() { return walletId; }
        public void setWalletId(String walletId) { this.walletId = walletId; }
        public String getWalletName() { return walletName; }
        public void setWalletName(String walletName) { this.walletName = walletName; }
        public String getPostScript() { return postScript; }
        public void setPostScript(String postScript) { this.postScript = postScript; }
        public String getAccno() { return accno; }
        public void setAccno(String accno) { this.accno = accno; }
        public Long getAmount() { return amount; }
        public void setAmount(Long amount) { this.amount = amount; }
        public String getCurrType() { return currType; }
        public void setCurrType(String currType) { this.currType = currType; }
    }
}
