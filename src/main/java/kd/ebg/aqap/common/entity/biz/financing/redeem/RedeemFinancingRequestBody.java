/*
 * Describes a redeem batch to submit: a batch identifier, a batch business number, and one
 * RedeemFinancingRequestDetail per item.
 */
package kd.ebg.aqap.common.entity.biz.financing.redeem;

import java.io.Serializable;
import java.util.List;

public class RedeemFinancingRequestBody implements Serializable {
    private String batchSeqId;
    private String batchBizNo;
    /**
     * Kept by reference. Nothing here rejects a null or empty list, or duplicate detailSeqID
     * values among the items.
     */
    private List<RedeemFinancingRequestDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }

    public List<RedeemFinancingRequestDetail> getDetails() {
        return details;
    }

    public void setDetails(List<RedeemFinancingRequestDetail> details) {
        this.details = details;
    }
}
