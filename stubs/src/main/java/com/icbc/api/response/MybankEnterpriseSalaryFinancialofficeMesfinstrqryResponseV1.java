// Stand-in for the response bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/salary/financialoffice/mesfinstrqry/V1, with the members 018_opa reads; the client fills its fields from the answer.
package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1 extends IcbcResponse {

    private List<MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1> rd;

    public List<MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1> getRd() { return rd; }

    public static class MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseRdV1 {

        private String erpSerialNo;
        private String qryOrderNo;
        private String result;
        private String instrRetCode;
        private String instrRetMsg;

        public String getErpSerialNo() { return erpSerialNo; }
        public String getQryOrderNo() { return qryOrderNo; }
        public String getResult() { return result; }
        public String getInstrRetCode() { return instrRetCode; }
        public String getInstrRetMsg() { return instrRetMsg; }
    }
}
