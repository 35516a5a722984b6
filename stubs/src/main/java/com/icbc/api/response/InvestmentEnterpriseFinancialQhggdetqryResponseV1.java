// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/qhggdetqry/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class InvestmentEnterpriseFinancialQhggdetqryResponseV1 extends IcbcResponse {

    private String accountNo;
    private List<InvestmentEnterpriseFinancialQhggdetqryResponseRdV1> rd;

    public String getAccountNo() { return accountNo; }
    public List<InvestmentEnterpriseFinancialQhggdetqryResponseRdV1> getRd() { return rd; }

    public static class InvestmentEnterpriseFinancialQhggdetqryResponseRdV1 {

        private String productCode;
        private String productName;
        private String busiType;
        private String price;
        private String cashQuota;
        private String exchQuota;
        private Long cashAmount;
        private Long exchAmount;

        public String getProductCode() { return productCode; }
        public String getProductName() { return productName; }
        public String getBusiType() { return busiType; }
        public String getPrice() { return price; }
        public String getCashQuota() { return cashQuota; }
        public String getExchQuota() { return exchQuota; }
        public Long getCashAmount() { return cashAmount; }
        public Long getExchAmount() { return exchAmount; }
    }
}
