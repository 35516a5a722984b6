/*
 * Describes a payment batch to submit: batch identifiers, a parent account with five child account
 * slots, a fee type, batch totals, free-form extra data and the list of LinkPayDetail items.
 * Values are stored as given; none is validated or derived from another.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import java.io.Serializable;
import java.util.List;

public class LinkPayRequestBody implements Serializable {
    private String batchSeqID;
    private String batchBizNo;
    private String parentAcnt;
    /**
     * The five child slots are fixed fields rather than a list, so a sixth cannot be held without
     * a new field; unused slots stay null.
     */
    private String childAcnt1;
    private String childAcnt2;
    private String childAcnt3;
    private String childAcnt4;
    private String childAcnt5;
    private String feeType;
    /**
     * totalAmount and totalCount are Strings, unlike the int totalCount of the financing bodies,
     * and are not computed from or compared with details. For two items of 100.00 and 50.50,
     * totalCount "2" and totalAmount "150.50" are present only if the caller sets them.
     */
    private String totalAmount;
    private String totalCount;
    /**
     * A single String that this class does not parse.
     */
    private String extData;
    /**
     * Kept by reference, so items added to the list after setDetails are seen by this body.
     */
    private List<LinkPayDetail> details;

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

    public String getParentAcnt() {
        return parentAcnt;
    }

    public void setParentAcnt(String parentAcnt) {
        this.parentAcnt = parentAcnt;
    }

    public String getChildAcnt1() {
        return childAcnt1;
    }

    public void setChildAcnt1(String childAcnt1) {
        this.childAcnt1 = childAcnt1;
    }

    public String getChildAcnt2() {
        return childAcnt2;
    }

    public void setChildAcnt2(String childAcnt2) {
        this.childAcnt2 = childAcnt2;
    }

    public String getChildAcnt3() {
        return childAcnt3;
    }

    public void setChildAcnt3(String childAcnt3) {
        this.childAcnt3 = childAcnt3;
    }

    public String getChildAcnt4() {
        return childAcnt4;
    }

    public void setChildAcnt4(String childAcnt4) {
        this.childAcnt4 = childAcnt4;
    }

    public String getChildAcnt5() {
        return childAcnt5;
    }

    public void setChildAcnt5(String childAcnt5) {
        this.childAcnt5 = childAcnt5;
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

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public List<LinkPayDetail> getDetails() {
        return details;
    }

    public void setDetails(List<LinkPayDetail> details) {
        this.details = details;
    }
}
