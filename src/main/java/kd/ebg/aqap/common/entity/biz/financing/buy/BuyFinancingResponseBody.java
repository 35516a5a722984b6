/*
 * Holds one batch identifier plus the result for each item of a buy, as a list of
 * BuyFinancingResponseDetail objects.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import java.io.Serializable;
import java.util.List;

public class BuyFinancingResponseBody implements Serializable {
    private String batchSeqId;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter returns that same
     * list, so edits made through either are shared.
     */
    private List<BuyFinancingResponseDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<BuyFinancingResponseDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BuyFinancingResponseDetail> details) {
        this.details = details;
    }
}
