/*
 * Returns a looked-up redeem batch in the same shape as QueryBuyFinancingResponseBody: an
 * identifier, a count and the per-item results. The items reuse BuyFinancingResponseDetail from
 * the buy package.
 */
package kd.ebg.aqap.common.entity.biz.financing.redeem;

import java.io.Serializable;
import java.util.List;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponseDetail;

public class QueryRedeemFinancingResponseBody implements Serializable {
    private String batchSeqId;
    /**
     * Defaults to 0 and is independent of details, so it need not equal the size of that list.
     */
    private int totalCount;
    private List<BuyFinancingResponseDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<BuyFinancingResponseDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BuyFinancingResponseDetail> details) {
        this.details = details;
    }
}
