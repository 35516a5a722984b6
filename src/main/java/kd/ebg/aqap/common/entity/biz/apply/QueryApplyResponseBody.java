/*
 * Result body for QueryApplyResponse with six String fields: thirdVoucher, zuID, accNo, status,
 * bsnStr and desc. thirdVoucher and accNo share names with QueryApplyRequestBody. All values are
 * kept verbatim through simple accessors, and any unset field is null.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import java.io.Serializable;

public class QueryApplyResponseBody implements Serializable {
    private String thirdVoucher;
    private String zuID;
    private String accNo;
    /**
     * status is free text; nothing here checks it against a fixed set or keeps it in step with
     * desc or bsnStr, so readers must handle any value, including null.
     */
    private String status;
    private String bsnStr;
    private String desc;

    public String getThirdVoucher() {
        return thirdVoucher;
    }

    public void setThirdVoucher(String thirdVoucher) {
        this.thirdVoucher = thirdVoucher;
    }

    public String getZuID() {
        return zuID;
    }

    public void setZuID(String zuID) {
        this.zuID = zuID;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBsnStr() {
        return bsnStr;
    }

    public void setBsnStr(String bsnStr) {
        this.bsnStr = bsnStr;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
