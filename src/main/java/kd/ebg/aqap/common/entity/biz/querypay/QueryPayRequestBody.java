/*
 * Serializable query body holding a batch sequence id and a free-form extData string; neither is
 * checked or parsed here.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import java.io.Serializable;

public class QueryPayRequestBody implements Serializable {
    private String batchSeqId;
    private String extData;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
