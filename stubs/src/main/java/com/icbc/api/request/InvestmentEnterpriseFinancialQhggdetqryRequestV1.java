// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/qhggdetqry/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.InvestmentEnterpriseFinancialQhggdetqryResponseV1;

/**
 * Ties the qhggdetqry business bean to its response bean. This bean is flat, with no rd list.
 * execute writes its fields and the inherited transCode, tranDate and tranTime into biz_content
 * under the fields' own names, and reads the answer into the class given to super.
 */
public class InvestmentEnterpriseFinancialQhggdetqryRequestV1 extends IcbcRequest<InvestmentEnterpriseFinancialQhggdetqryRequestV1.InvestmentEnterpriseFinancialQhggdetqryRequestBizV1, InvestmentEnterpriseFinancialQhggdetqryResponseV1> {

    public InvestmentEnterpriseFinancialQhggdetqryRequestV1() {
        super(InvestmentEnterpriseFinancialQhggdetqryResponseV1.class);
    }

    public static class InvestmentEnterpriseFinancialQhggdetqryRequestBizV1 extends IcbcBizContent {

        private String fSeqNo;
        private String accountNo;
        private String accountName;
        private String productCode;
        private String erpSeq;
        private String queryType;
        private String beginDate;
        private String endDate;
        private String nextTag;

        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getAccountNo() { return accountNo; }
        public void setAccountNo(String accountNo) { this.accountNo = accountNo; }
        public String getAccountName() { return accountName; }
        public void setAccountName(String accountName) { this.accountName = accountName; }
        public String getProductCode() { return productCode; }
        public void setProductCode(String productCode) { this.productCode = productCode; }
        public String getErpSeq() { return erpSeq; }
        public void setErpSeq(String erpSeq) { this.erpSeq = erpSeq; }
        public String getQueryType() { return queryType; }
        public void setQueryType(String queryType) { this.queryType = queryType; }
        public String getBeginDate() { return beginDate; }
        public void setBeginDate(String beginDate) { this.beginDate = beginDate; }
        public String getEndDate() { return endDate; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
        public String getNextTag() { return nextTag; }
        public void setNextTag(String nextTag) { this.nextTag = nextTag; }
    }
}
