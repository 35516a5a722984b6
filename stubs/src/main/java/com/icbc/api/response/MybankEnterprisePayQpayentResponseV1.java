// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qpayent/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterprisePayQpayentResponseV1 extends IcbcResponse {

    private List<MybankEnterprisePayQpayentResponseRdV1> rd;

    public List<MybankEnterprisePayQpayentResponseRdV1> getRd() { return rd; }

    public static class MybankEnterprisePayQpayentResponseRdV1 {

        private String uniBusiId;
        private String result;
        private String instrRetMsg;

        public String getUniBusiId() { return uniBusiId; }
        public String getResult() { return result; }
        public String getInstrRetMsg() { return instrRetMsg; }
    }
}
