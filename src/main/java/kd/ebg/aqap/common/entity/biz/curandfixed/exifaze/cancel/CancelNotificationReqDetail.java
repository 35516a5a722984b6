/*
 * Describes one item of a cancel-notification request: a per-item sequence id, a notifyId and four
 * fixed* strings for an account's number, name, bank and bank number. All fields are plain Strings
 * that start null. The class does not check format or presence, so any required-field rules must
 * be applied by the code that builds the item.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel;

import java.io.Serializable;

public class CancelNotificationReqDetail implements Serializable {
    private String detailSeqID;
    /**
     * notifyId and the four fixed* fields also appear on CancelNotificationRespDetail, so a
     * response item can be matched to a request item by these values. detailSeqID has no
     * counterpart on the response item.
     */
    private String notifyId;
    private String fixedAccNo;
    private String fixedAccName;
    private String fixedAcntBank;
    private String fixedAcntBankNo;

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    public String getFixedAccNo() {
        return fixedAccNo;
    }

    public void setFixedAccNo(String fixedAccNo) {
        this.fixedAccNo = fixedAccNo;
    }

    public String getFixedAccName() {
        return fixedAccName;
    }

    public void setFixedAccName(String fixedAccName) {
        this.fixedAccName = fixedAccName;
    }

    public String getFixedAcntBank() {
        return fixedAcntBank;
    }

    public void setFixedAcntBank(String fixedAcntBank) {
        this.fixedAcntBank = fixedAcntBank;
    }

    public String getFixedAcntBankNo() {
        return fixedAcntBankNo;
    }

    public void setFixedAcntBankNo(String fixedAcntBankNo) {
        this.fixedAcntBankNo = fixedAcntBankNo;
    }
}
