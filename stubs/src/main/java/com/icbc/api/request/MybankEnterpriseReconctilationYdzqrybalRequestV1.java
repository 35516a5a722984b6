// Stand-in for the request bean of ICBC's open-platform SDK (com.icbc.api, see DefaultIcbcClient) for the API
// mybank/enterprise/reconctilation/ydzqrybal/V1, with the members 018_opa sets (and their getters, which its request logging reads).
package com.icbc.api.request;

import com.icbc.api.IcbcBizContent;
import com.icbc.api.IcbcRequest;
import com.icbc.api.response.MybankEnterpriseReconctilationYdzqrybalResponseV1;

/**
 * Bean with no behaviour of its own: the business content is a flat set of string fields for one
 * account and a date range, with no list of entries.
 */
public class MybankEnterpriseReconctilationYdzqrybalRequestV1 extends IcbcRequest<MybankEnterpriseReconctilationYdzqrybalRequestV1.MybankEnterpriseReconctilationYdzqrybalRequestBizV1, MybankEnterpriseReconctilationYdzqrybalResponseV1> {

    public MybankEnterpriseReconctilationYdzqrybalRequestV1() {
        super(MybankEnterpriseReconctilationYdzqrybalResponseV1.class);
    }

    public static class MybankEnterpriseReconctilationYdzqrybalRequestBizV1 extends IcbcBizContent {

        private String language;
        private String fSeqNo;
        private String beginDate;
        private String endDate;
        private String accNo;

        public String getLanguage() { return language; }
        public void setLanguage(String language) { this.language = language; }
        public String getfSeqNo() { return fSeqNo; }
        public void setfSeqNo(String fSeqNo) { this.fSeqNo = fSeqNo; }
        public String getBeginDate() { return beginDate; }
        public void setBeginDate(String beginDate) { this.beginDate = beginDate; }
        public String getEndDate() { return endDate; }
        public void setEndDate(String endDate) { this.endDate = endDate; }
        public String getAccNo() { return accNo; }
        public void setAccNo(String accNo) { this.accNo = accNo; }
    }
}
