package kd.ebg.aqap.common.entity.biz.paystatus;

import java.io.Serializable;

/**
 * A status-change record for one payment detail, keyed by batchSeqID and detailSeqID. It holds a
 * modify status, a reason, an operator, an update status, and the eb status and its message. The
 * only numeric field is modifyStatus; the rest are strings that stay null until set.
 */
public class PayStatusDetail implements Serializable {
    private String batchSeqID;
    private String detailSeqID;
    /**
     * This is a primitive int, so a value that was never set reads 0 and cannot be told apart from
     * an explicit 0.
     */
    private int modifyStatus;
    private String updateReason;
    private String operator;
    /**
     * updateStatus is a String while modifyStatus is an int. Nothing here converts between them,
     * and ebStatus is a third value that is set on its own.
     */
    private String updateStatus;
    private String ebStatus;
    private String ebStatusMsg;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public int getModifyStatus() {
        return modifyStatus;
    }

    public void setModifyStatus(int modifyStatus) {
        this.modifyStatus = modifyStatus;
    }

    public String getUpdateReason() {
        return updateReason;
    }

    public void setUpdateReason(String updateReason) {
        this.updateReason = updateReason;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getEbStatus() {
        return ebStatus;
    }

    public void setEbStatus(String ebStatus) {
        this.ebStatus = ebStatus;
    }

    public String getEbStatusMsg() {
        return ebStatusMsg;
    }

    public void setEbStatusMsg(String ebStatusMsg) {
        this.ebStatusMsg = ebStatusMsg;
    }
}
