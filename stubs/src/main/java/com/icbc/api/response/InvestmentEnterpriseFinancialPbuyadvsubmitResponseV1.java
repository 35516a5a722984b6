// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// investment/enterprise/financial/pbuyadvsubmit/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import com.icbc.api.IcbcResponse;

public class InvestmentEnterpriseFinancialPbuyadvsubmitResponseV1 extends IcbcResponse {
}
