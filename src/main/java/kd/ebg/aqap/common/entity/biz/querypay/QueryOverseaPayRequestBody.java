/*
 * Serializable body with one field, the batch sequence id, kept as a plain string without
 * validation.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import java.io.Serializable;

public class QueryOverseaPayRequestBody implements Serializable {
    private String batchSeqId;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }
}
