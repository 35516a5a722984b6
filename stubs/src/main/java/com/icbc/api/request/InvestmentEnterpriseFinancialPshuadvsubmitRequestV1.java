// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/pshuadvsubmit/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import java.util.List;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.InvestmentEnterpriseFinancialPshuadvsubmitResponseV1;

/**
 * Ties the pshuadvsubmit business bean to its response bean. execute writes the Biz object into
 * biz_content field by field under the fields' own names, with the inherited transCode, tranDate
 * and tranTime, and each Rd bean becomes one element of rd. It reads the gateway's content into
 * the class given to super.
 */
public class InvestmentEnterpriseFinancialPshuadvsubmitRequestV1 extends IcbcRequest<InvestmentEnterpriseFinancialPshuadvsubmitRequestV1.InvestmentEnterpriseFinancialPshuadvsubmitRequestBizV1, InvestmentEnterpriseFinancialPshuadvsubmitResponseV1> {

    public InvestmentEnterpriseFinancialPshuadvsubmitRequestV1() {
        super(InvestmentEnterpriseFinancialPshuadvsubmitResponseV1.class);
    }

    public static class InvestmentEnterpriseFinancialPshuadvsubmitRequestBizV1 extends IcbcBizContent {

        private String fSeqNo;
        private int totalNumber;
        private String accountNo;
        private String currency;
        private String accountName;
        private List<InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1> rd;

        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public int getTotalNumber() { return totalNumber; }
        public void setTotalNumber(int totalNumber) { this.totalNumber = totalNumber; }
        public String getAccountNo() { return accountNo; }
        public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
        public String getCurrency() { return currency; }
        public void setCurrency(String currency) { this.currency = currency; }
        public String getAccountName() { return accountName; }
        public void setAccountName(String accountName) { this.accountName = accountName; }
        public List<InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1> getRd() { return rd; }
        public void setRd(List<InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1> rd) { this.rd = rd; }
    }

    public static class InvestmentEnterpriseFinancialPshuadvsubmitRequestRdV1 {

        private String iSeqNo;
        private String productCode;
        private String erpSeq;
        private String terminationQuota;

        public String getiSeqNo() { return iSeqNo; }
        public void setiSeqNo(String iSeqNo) { this.iSeqNo = iSeqNo; }
        public String getProductCode() { return productCode; }
        public void setProductCode(String productCode) { this.productCode = productCode; }
        public String getErpSeq() { return erpSeq; }
        public void setErpSeq(String erpSeq) { this.erpSeq = erpSeq; }
        public String getTerminationQuota() { return terminationQuota; }
        public void setTerminationQuota(String terminationQuota) { this.terminationQuota = terminationQuota; }
    }
}
