/*
 * Request carrier for an apply transfer. It adds zuID, bsnStr, IDNo and applyType as plain get/set
 * fields to the common BankRequest header and data.
 */
package kd.ebg.aqap.business.apply.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankApplyRequest extends BankRequest {
    private String zuID;
    private String bsnStr;
    private String IDNo;
    /** A：签约，D：解约 */
    private String applyType;

    public String getZuID() {
        return zuID;
    }

    public void setZuID(String zuID) {
        this.zuID = zuID;
    }

    public String getBsnStr() {
        return bsnStr;
    }

    public void setBsnStr(String bsnStr) {
        this.bsnStr = bsnStr;
    }

    public String getIDNo() {
        return IDNo;
    }

    public void setIDNo(String IDNo) {
        this.IDNo = IDNo;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }
}
