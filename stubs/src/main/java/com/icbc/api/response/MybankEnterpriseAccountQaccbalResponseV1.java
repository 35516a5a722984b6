// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/account/qaccbal/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.math.BigDecimal;
import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseAccountQaccbalResponseV1 extends IcbcResponse {

    private List<MybankEnterpriseAccountQaccbalResponseV1Rd> rd;

    public List<MybankEnterpriseAccountQaccbalResponseV1Rd> getRd() { return rd; }

    public static class MybankEnterpriseAccountQaccbalResponseV1Rd {

        private int iRetCode;
        private String iRetMsg;
        private String currency;
        private BigDecimal balance;
        private BigDecimal usableBalance;

        public int getiRetCode() { return iRetCode; }
        public String getiRetMsg() { return iRetMsg; }
        public String getCurrency() { return currency; }
        public BigDecimal getBalance() { return balance; }
        public BigDecimal getUsableBalance() { return usableBalance; }
    }
}
