// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/account/meahisbalqry/V1, with the members 018_opa (017_ecny reads its answer in an unused parser) reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseAccountMeahisbalqryResponseV1 extends IcbcResponse {

    private List<MybankEnterpriseAccountMeahisbalqryResponseRdV1> rd;

    public List<MybankEnterpriseAccountMeahisbalqryResponseRdV1> getRd() { return rd; }

    public static class MybankEnterpriseAccountMeahisbalqryResponseRdV1 {

        private Long amount;
        private String date;

        public Long getAmount() { return amount; }
        public String getDate() { return date; }
    }
}
