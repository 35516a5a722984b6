// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qdcioexch/V1, with the members 017_ecny reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterprisePayQdcioexchResponseV1 extends IcbcResponse {

    private List<MybankEnterprisePayQdcioexchResponseRdV1> rd;

    public List<MybankEnterprisePayQdcioexchResponseRdV1> getRd() { return rd; }

    public static class MybankEnterprisePayQdcioexchResponseRdV1 {

        private String uniBusiId;
        private String result;
        private String iRetCode;
        private String iRetMsg;

        public String getUniBusiId() { return uniBusiId; }
        public String getResult() { return result; }
        public String getiRetCode() { return iRetCode; }
        public String getiRetMsg() { return iRetMsg; }
    }
}
