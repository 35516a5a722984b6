// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/payent/V2, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class MybankEnterprisePayPayentResponseV2 extends IcbcResponse {

    private String serialNo;
    private String result;

    public String getSerialNo() { return serialNo; }
    public String getResult() { return result; }
}
