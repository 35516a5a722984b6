/*
 * Describes one result item of a cancel-notification batch. It repeats the request item's notifyId
 * and fixed* account fields and adds two status/message pairs. Every field is a String that starts
 * null, and nothing here parses or checks the status values. A caller reading this item must
 * therefore handle null and unknown status text itself.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel;

import java.io.Serializable;

public class CancelNotificationRespDetail implements Serializable {
    /**
     * This class has no detailSeqID. That leaves notifyId and the fixed* fields as the only values
     * shared with CancelNotificationReqDetail for pairing a result with its request.
     */
    private String notifyId;
    private String fixedAccNo;
    private String fixedAccName;
    private String fixedAcntBank;
    private String fixedAcntBankNo;
    /**
     * status/statusMsg and bankStatus/bankStatusMsg are two separate pairs. The class never
     * derives one pair from the other, so each must be set on its own.
     */
    private String status;
    private String statusMsg;
    private String bankStatus;
    private String bankStatusMsg;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getBankStatus() {
        return bankStatus;
    }

    public void setBankStatus(String bankStatus) {
        this.bankStatus = bankStatus;
    }

    public String getBankStatusMsg() {
        return bankStatusMsg;
    }

    public void setBankStatusMsg(String bankStatusMsg) {
        this.bankStatusMsg = bankStatusMsg;
    }
}
