/*
 * Holds only the identifier of the redeem batch to query, which is null until set.
 */
package kd.ebg.aqap.common.entity.biz.financing.redeem;

import java.io.Serializable;

public class QueryRedeemFinancingRequestBody implements Serializable {
    private String batchSeqId;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }
}
