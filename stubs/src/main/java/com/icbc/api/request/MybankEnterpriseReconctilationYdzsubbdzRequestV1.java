// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/reconctilation/ydzsubbdz/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterpriseReconctilationYdzsubbdzResponseV1;

/**
 * Bean with no behaviour of its own: the business content is a flat set of string fields (account,
 * dzdNo, dzFlag, currType), with no list of entries.
 */
public class MybankEnterpriseReconctilationYdzsubbdzRequestV1 extends IcbcRequest<MybankEnterpriseReconctilationYdzsubbdzRequestV1.MybankEnterpriseReconctilationYdzsubbdzRequestBizV1, MybankEnterpriseReconctilationYdzsubbdzResponseV1> {

    public MybankEnterpriseReconctilationYdzsubbdzRequestV1() {
        super(MybankEnterpriseReconctilationYdzsubbdzResponseV1.class);
    }

    public static class MybankEnterpriseReconctilationYdzsubbdzRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private String accNo;
        private String dzdNo;
        private String dzFlag;
        private String currType;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getAccNo() { return accNo; }
        public void setAccNo(String accNo) { this.accNo = accNo; }
        public String getDzdNo() { return dzdNo; }
        public void setDzdNo(String dzdNo) { this.dzdNo = dzdNo; }
        public String getDzFlag() { return dzFlag; }
        public void setDzFlag(String dzFlag) { this.dzFlag = dzFlag; }
        public String getCurrType() { return currType; }
        public void setCurrType(String currType) { this.currType = currType; }
    }
}
