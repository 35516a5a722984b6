// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qpayent/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterprisePayQpayentResponseV1;

public class MybankEnterprisePayQpayentRequestV1 extends IcbcRequest<MybankEnterprisePayQpayentRequestV1.MybankEnterprisePayQpayentRequestBizV1, MybankEnterprisePayQpayentResponseV1> {

    public MybankEnterprisePayQpayentRequestV1() {
        super(MybankEnterprisePayQpayentResponseV1.class);
    }

    public static class MybankEnterprisePayQpayentRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private String qrySerialNo;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getQrySerialNo() { return qrySerialNo; }
        public void setQrySerialNo(String qrySerialNo) { this.qrySerialNo = qrySerialNo; }
    }
}
