// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qdcbal/V1, with the members 017_ecny reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterprisePayQdcbalResponseV1 extends IcbcResponse {

    private List<MybankEnterprisePayQdcbalResponseRdV1> rd;

    public List<MybankEnterprisePayQdcbalResponseRdV1> getRd() { return rd; }

    public static class MybankEnterprisePayQdcbalResponseRdV1 {

        private String iRetCode;
        private String iRetMsg;
        private String currency;
        private long balance;
        private long yesterdayBalance;

        public String getiRetCode() { return iRetCode; }
        public String getiRetMsg() { return iRetMsg; }
        public String getCurrency() { return currency; }
        public long getBalance() { return balance; }
        public long getYesterdayBalance() { return yesterdayBalance; }
    }
}
