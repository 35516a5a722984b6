/*
 * Serializable body holding only the batch sequence id, stored as a plain string without checks.
 */
package kd.ebg.aqap.common.entity.biz.querylinkpay;

import java.io.Serializable;

public class QueryLinkPayRequestBody implements Serializable {
    private String batchSeqId;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }
}
