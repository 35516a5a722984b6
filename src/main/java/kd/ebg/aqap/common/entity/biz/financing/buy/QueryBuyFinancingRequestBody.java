/*
 * Holds only the identifier of the buy batch to query, which is null until setBatchSeqId is
 * called.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import java.io.Serializable;

public class QueryBuyFinancingRequestBody implements Serializable {
    private String batchSeqId;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }
}
