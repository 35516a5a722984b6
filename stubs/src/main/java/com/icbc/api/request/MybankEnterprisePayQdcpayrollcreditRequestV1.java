// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/pay/qdcpayrollcredit/V1, with the members 017_ecny sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterprisePayQdcpayrollcreditResponseV1;

public class MybankEnterprisePayQdcpayrollcreditRequestV1 extends IcbcRequest<MybankEnterprisePayQdcpayrollcreditRequestV1.MybankEnterprisePayQdcpayrollcreditRequestBizV1, MybankEnterprisePayQdcpayrollcreditResponseV1> {

    public MybankEnterprisePayQdcpayrollcreditRequestV1() {
        super(MybankEnterprisePayQdcpayrollcreditResponseV1.class);
    }

    public static class MybankEnterprisePayQdcpayrollcreditRequestBizV1 extends IcbcBizContent {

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
