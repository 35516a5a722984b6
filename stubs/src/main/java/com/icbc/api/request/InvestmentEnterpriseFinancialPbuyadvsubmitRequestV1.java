// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/pbuyadvsubmit/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.InvestmentEnterpriseFinancialPbuyadvsubmitResponseV1;

/**
 * Ties the pbuyadvsubmit business bean to its response bean. execute writes the Biz object into
 * biz_content field by field under the fields' own names, together with transCode, tranDate and
 * tranTime, and each Rd bean sits as an element of rd. It reads the gateway's content into the
 * response class passed to super.
 */
public class InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1 extends IcbcRequest<InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1.InvestmentEnterpriseFinancialPbuyadvsubmitRequestBizV1, InvestmentEnterpriseFinancialPbuyadvsubmitResponseV1> {

    public InvestmentEnterpriseFinancialPbuyadvsubmitRequestV1() {
        super(InvestmentEnterpriseFinancialPbuyadvsubmitResponseV1.class);
    }

    public static class InvestmentEnterpriseFinancialPbuyadvsubmitRequestBizV1 extends IcbcBizContent {

        private String fSeqNo;
        private int totalNumber;
        private long totalAmount;
        private String accountNo;
        private List<InvestmentEnterpriseFinancialPbuyadvsubmitRequestRdV1> rd;

        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public int getTotalNumber() { return totalNumber; }
        public void setTotalNumber(int totalNumber) { this.totalNumber = totalNumber; }
        public long getTotalAmount() { return totalAmount; }
        public void setTotalAmount(long totalAmount) { this.totalAmount = totalAmount; }
        public String getAccountNo() { return accountNo; }
        public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
        public List<InvestmentEnterpriseFinancialPbuyadvsubmitRequestRdV1> getRd() { return rd; }
        public void setRd(List<InvestmentEnterpriseFinancialPbuyadvsubmitRequestRdV1> rd) { this.rd = rd; }
    }

    public static class InvestmentEnterpriseFinancialPbuyadvsubmitRequestRdV1 {

        private long amount;
        private String iSeqNo;
        private String productCode;
        private String rollFlag;
        private String erpSeq;
        private int rollDate;

        public long getAmount() { return amount; }
        public void setAmount(long amount) { this.amount = amount; }
        public String getiSeqNo() { return iSeqNo; }
        public void setiSeqNo(String iSeqNo) { this.iSeqNo = iSeqNo; }
        public String getProductCode() { return productCode; }
        public void setProductCode(String productCode) { this.productCode = productCode; }
        public String getRollFlag() { return rollFlag; }
        public void setRollFlag(String rollFlag) { this.rollFlag = rollFlag; }
        public String getErpSeq() { return erpSeq; }
        public void setErpSeq(String erpSeq) { this.erpSeq = erpSeq; }
        public int getRollDate() { return rollDate; }
        public void setRollDate(int rollDate) { this.rollDate = rollDate; }
    }
}
