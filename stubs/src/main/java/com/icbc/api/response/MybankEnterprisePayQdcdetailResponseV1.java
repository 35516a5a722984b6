// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qdcdetail/V1, with the members 017_ecny reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

/**
 * Holds the fields of a digital-currency detail answer, with getters only: no setter or
 * constructor here sets them, so only reflective field access can fill them, whereas the SDK's own
 * bean also has setters.
 */
public class MybankEnterprisePayQdcdetailResponseV1 extends IcbcResponse {

    private String accountNo;
    private String nextTag;
    private List<MybankEnterprisePayQdcdetailResponseRdV1> rd;

    public String getAccountNo() { return accountNo; }
    public String getNextTag() { return nextTag; }
    public List<MybankEnterprisePayQdcdetailResponseRdV1> getRd() { return rd; }

    public static class MybankEnterprisePayQdcdetailResponseRdV1 {

        private String busiDate;
        private String busiTime;
        private Long balance;
        private String currency;
        private String cpMediumNo;
        private String recipName;
        private String cpType;
        private String cashf;
        private String orderId;
        private String relReqId;
        private String summary;
        private String remark;
        private String postScript;
        private Long tranAmount;
        private String rpflag;

        public String getBusiDate() { return busiDate; }
        public String getBusiTime() { return busiTime; }
        public Long getBalance() { return balance; }
        public String getCurrency() { return currency; }
        public String getCpMediumNo() { return cpMediumNo; }
        public String getRecipName() { return recipName; }
        public String getCpType() { return cpType; }
        public String getCashf() { return cashf; }
        public String getOrderId() { return orderId; }
        public String getRelReqId() { return relReqId; }
        public String getSummary() { return summary; }
        public String getRemark() { return remark; }
        public String getPostScript() { return postScript; }
        public Long getTranAmount() { return tranAmount; }
        public String getRpflag() { return rpflag; }
    }
}
