// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/qxlcfeqry/V1, with the members 018_opa (QueryQuota, which no job calls) reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class InvestmentEnterpriseFinancialQxlcfeqryResponseV1 extends IcbcResponse {

    private String nextTag;
    private List<InvestmentEnterpriseFinancialQxlcfeqryResponseRdV1> rd;

    public String getNextTag() { return nextTag; }
    public List<InvestmentEnterpriseFinancialQxlcfeqryResponseRdV1> getRd() { return rd; }

    public static class InvestmentEnterpriseFinancialQxlcfeqryResponseRdV1 {

        private String productCode;
        private String productName;
        private String currency;
        private String cashQuota;
        private String exchQuota;
        private String cycleEndDate;
        private String dividendType;
        private String newValue;
        private String issueValue;

        public String getProductCode() { return productCode; }
        public String getProductName() { return productName; }
        public String getCurrency() { return currency; }
        public String getCashQuota() { return cashQuota; }
        public String getExchQuota() { return exchQuota; }
        public String getCycleEndDate() { return cycleEndDate; }
        public String getDividendType() { return dividendType; }
        public String getNewValue() { return newValue; }
        public String getIssueValue() { return issueValue; }
    }
}
