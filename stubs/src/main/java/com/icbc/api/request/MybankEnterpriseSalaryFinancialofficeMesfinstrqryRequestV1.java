// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/salary/financialoffice/mesfinstrqry/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1;

public class MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1 extends IcbcRequest<MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1, MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1> {

    public MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1() {
        super(MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1.class);
    }

    public static class MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1 extends IcbcBizContent {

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
