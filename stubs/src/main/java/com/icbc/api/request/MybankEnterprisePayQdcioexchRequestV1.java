// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qdcioexch/V1, with the members 017_ecny sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterprisePayQdcioexchResponseV1;

public class MybankEnterprisePayQdcioexchRequestV1 extends IcbcRequest<MybankEnterprisePayQdcioexchRequestV1.MybankEnterprisePayQdcioexchRequestBizV1, MybankEnterprisePayQdcioexchResponseV1> {

    public MybankEnterprisePayQdcioexchRequestV1() {
        super(MybankEnterprisePayQdcioexchResponseV1.class);
    }

    public static class MybankEnterprisePayQdcioexchRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private String qrySerialNo;
        private String qryfSeqNo;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getQrySerialNo() { return qrySerialNo; }
        public void setQrySerialNo(String qrySerialNo) { this.qrySerialNo = qrySerialNo; }
        public String getQryfSeqNo() { return qryfSeqNo; }
        public void setQryfSeqNo(String qryfSeqNo) { this.qryfSeqNo = qryfSeqNo; }
    }
}
