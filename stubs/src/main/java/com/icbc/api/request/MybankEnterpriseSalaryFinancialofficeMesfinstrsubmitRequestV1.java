// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/salary/financialoffice/mesfinstrsubmit/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1;

/**
 * Bean with no behaviour of its own: the constructor passes the response class to IcbcRequest, and
 * the nested business-content class carries the header (instrCount, totalAmount, settleMode,
 * summaryTotal) and a list of rd entries. Each entry has payer and payee accounts, bank fields,
 * erpSerialNo, refNo, summary and purpose, but no uniBusiId. An entry's amount is a primitive long
 * that reads 0 when unset, while totalAmount is a Long that stays null.
 */
public class MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1 extends IcbcRequest<MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1, MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1> {

    public MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1() {
        super(MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1.class);
    }

    public static class MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private int instrCount;
        private Long totalAmount;
        private String settleMode;
        private String summaryTotal;
        private List<MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1> rd;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public int getInstrCount() { return instrCount; }
        public void setInstrCount(int instrCount) { this.instrCount = instrCount; }
        public Long getTotalAmount() { return totalAmount; }
        public void setTotalAmount(Long totalAmount) { this.totalAmount = totalAmount; }
        public String getSettleMode() { return settleMode; }
        public void setSettleMode(String settleMode) { this.settleMode = settleMode; }
        public String getSummaryTotal() { return summaryTotal; }
        public void setSummaryTotal(String summaryTotal) { this.summaryTotal = summaryTotal; }
        public List<MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1> getRd() { return rd; }
        public void setRd(List<MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1> rd) { this.rd = rd; }
    }

    public static class MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestRdV1 {

        private String iSeqNo;
        private String payType;
        private String payerAccount;
        private String payeeAccount;
        private String payeeCnname;
        private String ioFlag;
        private String payeeBankNo;
        private String payeeBankName;
        private String currency;
        private long amount;
        private String erpSerialNo;
        private String refNo;
        private String summary;
        private String purpose;

        public String getiSeqNo() { return iSeqNo; }
        public void setiSeqNo(String iSeqNo) { this.iSeqNo = iSeqNo; }
        public String getPayType() { return payType; }
        public void setPayType(String payType) { this.payType = payType; }
        public String getPayerAccount() { return payerAccount; }
        public void setPayerAccount(String payerAccount) { this.payerAccount = payerAccount; }
        public String getPayeeAccount() { return payeeAccount; }
        public void setPayeeAccount(String payeeAccount) { this.payeeAccount = payeeAccount; }
        public String getPayeeCnname() { return payeeCnname; }
        public void setPayeeCnname(String payeeCnname) { this.payeeCnname = payeeCnname; }
        public String getIoFlag() { return ioFlag; }
        public void setIoFlag(String ioFlag) { this.ioFlag = ioFlag; }
        public String getPayeeBankNo() { return payeeBankNo; }
        public void setPayeeBankNo(String payeeBankNo) { this.payeeBankNo = payeeBankNo; }
        public String getPayeeBankName() { return payeeBankName; }
        public void setPayeeBankName(String payeeBankName) { this.payeeBankName = payeeBankName; }
        public String getCurrency() { return currency; }
        public void setCurrency(String currency) { this.currency = currency; }
        public long getAmount() { return amount; }
        public void setAmount(long amount) { this.amount = amount; }
        public String getErpSerialNo() { return erpSerialNo; }
        public void setErpSerialNo(String erpSerialNo) { this.erpSerialNo = erpSerialNo; }
        public String getRefNo() { return refNo; }
        public void setRefNo(String refNo) { this.refNo = refNo; }
        public String getSummary() { return summary; }
        public void setSummary(String summary) { this.summary = summary; }
        public String getPurpose() { return purpose; }
        public void setPurpose(String purpose) { this.purpose = purpose; }
    }
}
