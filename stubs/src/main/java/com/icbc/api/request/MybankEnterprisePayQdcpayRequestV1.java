// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qdcpay/V1, with the members 017_ecny sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterprisePayQdcpayResponseV1;

public class MybankEnterprisePayQdcpayRequestV1 extends IcbcRequest<MybankEnterprisePayQdcpayRequestV1.MybankEnterprisePayQdcpayRequestBizV1, MybankEnterprisePayQdcpayResponseV1> {

    public MybankEnterprisePayQdcpayRequestV1() {
        super(MybankEnterprisePayQdcpayResponseV1.class);
    }

    public static class MybankEnterprisePayQdcpayRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private String qrySerialNo;
        private String qryFSeqNo;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getQrySerialNo() { return qrySerialNo; }
        public void setQrySerialNo(String qrySerialNo) { this.qrySerialNo = qrySerialNo; }
        public String getQryFSeqNo() { return qryFSeqNo; }
        public void setQryFSeqNo(String qryFSeqNo) { this.qryFSeqNo = qryFSeqNo; }
    }
}
