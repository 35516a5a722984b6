// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/dcioexch/V1, with the members 017_ecny reads; the client fills its fields from the answer.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class MybankEnterprisePayDcioexchResponseV1 extends IcbcResponse {

    private String serialNo;
    private String result;

    public String getSerialNo() { return serialNo; }
    public String getResult() { return result; }
}
