// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/dcpay/V1, with the members 017_ecny sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterprisePayDcpayResponseV1;

/**
 * Bean with no behaviour of its own: the constructor passes the response class to IcbcRequest, and
 * the nested business-content class carries the batch header and a list of rd entries, each with
 * payer and payee wallet fields. An unset instrCount reads as 0, while totalAmount and amount stay
 * null until set.
 */
public class MybankEnterprisePayDcpayRequestV1 extends IcbcRequest<MybankEnterprisePayDcpayRequestV1.MybankEnterprisePayDcpayRequestBizV1, MybankEnterprisePayDcpayResponseV1> {

    public MybankEnterprisePayDcpayRequestV1() {
        super(MybankEnterprisePayDcpayResponseV1.class);
    }

    public static class MybankEnterprisePayDcpayRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private int instrCount;
        private Long totalAmount;
        private List<MybankEnterprisePayDcpayRequestRdV1> rd;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public int getInstrCount() { return instrCount; }
        public void setInstrCount(int instrCount) { this.instrCount = instrCount; }
        public Long getTotalAmount() { return totalAmount; }
        public void setTotalAmount(Long totalAmount) { this.totalAmount = totalAmount; }
        public List<MybankEnterprisePayDcpayRequestRdV1> getRd() { return rd; }
        public void setRd(List<MybankEnterprisePayDcpayRequestRdV1> rd) { this.rd = rd; }
    }

    public static class MybankEnterprisePayDcpayRequestRdV1 {

        private String uniBusiId;
        private String iSeqNo;
        private String payerWalletId;
        private String payerWalletName;
        private String payeeWalletId;
        private String payeeWalletName;
        private Long amount;
        private String postscript;

        public String getUniBusiId() { return uniBusiId; }
        public void setUniBusiId(String uniBusiId) { this.uniBusiId = uniBusiId; }
        public String getiSeqNo() { return iSeqNo; }
        public void setiSeqNo(String iSeqNo) { this.iSeqNo = iSeqNo; }
        public String getPayerWalletId() { return payerWalletId; }
        public void setPayerWalletId(String payerWalletId) { this.payerWalletId = payerWalletId; }
        public String getPayerWalletName() { return payerWalletName; }
        public void setPayerWalletName(String payerWalletName) { this.payerWalletName = payerWalletName; }
        public String getPayeeWalletId() { return payeeWalletId; }
        public void setPayeeWalletId(String payeeWalletId) { this.payeeWalletId = payeeWalletId; }
        public String getPayeeWalletName() { return payeeWalletName; }
        public void setPayeeWalletName(String payeeWalletName) { this.payeeWalletName = payeeWalletName; }
        public Long getAmount() { return amount; }
        public void setAmount(Long amount) { this.amount = amount; }
        public String getPostscript() { return postscript; }
        public void setPostscript(String postscript) { this.postscript = postscript; }
    }
}
