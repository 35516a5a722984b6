package kd.ebg.aqap.common.entity.biz.pay;

import java.io.Serializable;
import java.util.List;

/**
 * Batch envelope for a payment. It holds the batch sequence ID, a business number, a third account
 * number, the fee type, the total amount and count, a verify field, extension data and the
 * PayDetail list. Both PayRequest and PayResponse wrap this same type. No method here checks the
 * totals against the details or fills in defaults.
 */
public class PayBody implements Serializable {
    /**
     * Each PayDetail also has a batchSeqID. Nothing here copies this value into the details, so
     * callers must keep them in step.
     */
    private String batchSeqID;
    private String batchBizNo;
    private String thirdAccNo;
    private String feeType;
    private String totalAmount;
    /**
     * This primitive int defaults to 0 when never set, while the string totalAmount stays null.
     */
    private int totalCount;
    private String verifyField;
    private String extData;
    /**
     * The list is held by reference and may be null; getDetails returns the stored list itself.
     */
    private List<PayDetail> details;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }

    public String getThirdAccNo() {
        return thirdAccNo;
    }

    public void setThirdAccNo(String thirdAccNo) {
        this.thirdAccNo = thirdAccNo;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getVerifyField() {
        return verifyField;
    }

    public void setVerifyField(String verifyField) {
        this.verifyField = verifyField;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public List<PayDetail> getDetails() {
        return details;
    }

    public void setDetails(List<PayDetail> details) {
        this.details = details;
    }
}
