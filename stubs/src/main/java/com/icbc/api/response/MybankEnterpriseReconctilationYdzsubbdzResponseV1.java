// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/reconctilation/ydzsubbdz/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseReconctilationYdzsubbdzResponseV1 extends IcbcResponse {

    private String result;

    public String getResult() { return result; }
}
