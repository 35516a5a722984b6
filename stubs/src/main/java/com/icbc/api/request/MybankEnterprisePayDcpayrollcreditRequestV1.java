// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/dcpayrollcredit/V1, with the members 017_ecny sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterprisePayDcpayrollcreditResponseV1;

/**
 * Bean with no behaviour of its own: the constructor passes the response class to IcbcRequest, and
 * the nested business-content class carries the batch header, including agentZone and agentNo, and
 * a list of rd entries. Each entry has payer wallet id and name but only a payee wallet id. An
 * unset instrCount reads as 0, while the Long totals stay null.
 */
public class MybankEnterprisePayDcpayrollcreditRequestV1 extends IcbcRequest<MybankEnterprisePayDcpayrollcreditRequestV1.MybankEnterprisePayDcpayrollcreditRequestBizV1, MybankEnterprisePayDcpayrollcreditResponseV1> {

    public MybankEnterprisePayDcpayrollcreditRequestV1() {
        super(MybankEnterprisePayDcpayrollcreditResponseV1.class);
    }

    public static class MybankEnterprisePayDcpayrollcreditRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private String agentZone;
        private String agentNo;
        private int instrCount;
        private Long totalAmount;
        private List<MybankEnterprisePayDcpayrollcreditRequestRdV1> rd;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getAgentZone() { return agentZone; }
        public void setAgentZone(String agentZone) { this.agentZone = agentZone; }
        public String getAgentNo() { return agentNo; }
        public void setAgentNo(String agentNo) { this.agentNo = agentNo; }
        public int getInstrCount() { return instrCount; }
        public void setInstrCount(int instrCount) { this.instrCount = instrCount; }
        public Long getTotalAmount() { return totalAmount; }
        public void setTotalAmount(Long totalAmount) { this.totalAmount = totalAmount; }
        public List<MybankEnterprisePayDcpayrollcreditRequestRdV1> getRd() { return rd; }
        public void setRd(List<MybankEnterprisePayDcpayrollcreditRequestRdV1> rd) { this.rd = rd; }
    }

    public static class MybankEnterprisePayDcpayrollcreditRequestRdV1 {

        private String uniBusiId;
        private String iSeqNo;
        private String payerWalletId;
        private String payerWalletName;
        private String payeeWalletId;
        private Long amount;
        private String summary;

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
        public Long getAmount() { return amount; }
        public void setAmount(Long amount) { this.amount = amount; }
        public String getSummary() { return summary; }
        public void setSummary(String summary) { this.summary = summary; }
    }
}
