// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/trade/qhisd/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

/**
 * Holds the fields of an account-history answer, with getters only: no setter or constructor here
 * sets them, so only reflective field access can fill them, whereas the SDK's own bean also has
 * setters.
 */
public class MybankEnterpriseTradeQhisdResponseV1 extends IcbcResponse {

    private String accountNo;
    private String nextTag;
    private List<MybankEnterpriseTradeQhisdResponseRdV1> rd;

    public String getAccountNo() { return accountNo; }
    public String getNextTag() { return nextTag; }
    public List<MybankEnterpriseTradeQhisdResponseRdV1> getRd() { return rd; }

    public static class MybankEnterpriseTradeQhisdResponseRdV1 {

        private String busiDate;
        private String busiTime;
        private Long balance;
        private String onlySequence;
        private String thCurrency;
        private String recipAccountNo;
        private String recipName;
        private String recipBkName;
        private String drcrf;
        private String summary;
        private String remark;
        private String postScript;
        private Long creditAmount;
        private Long debitAmount;
        private String ref;

        public String getBusiDate() { return busiDate; }
        public String getBusiTime() { return busiTime; }
        public Long getBalance() { return balance; }
        public String getOnlySequence() { return onlySequence; }
        public String getThCurrency() { return thCurrency; }
        public String getRecipAccountNo() { return recipAccountNo; }
        public String getRecipName() { return recipName; }
        public String getRecipBkName() { return recipBkName; }
        public String getDrcrf() { return drcrf; }
        public String getSummary() { return summary; }
        public String getRemark() { return remark; }
        public String getPostScript() { return postScript; }
        public Long getCreditAmount() { return creditAmount; }
        public Long getDebitAmount() { return debitAmount; }
        public String getRef() { return ref; }
    }
}
