/*
 * Serializable query key holding a batch sequence id and a detail sequence id, both plain strings
 * with no validation.
 */
package kd.ebg.aqap.common.entity.biz.querycurandfixed;

import java.io.Serializable;

public class QueryCurAndFixedReqBody implements Serializable {
    private String batchSeqId;
    /**
     * Spelled detailSeqID with upper-case ID, so its accessors are getDetailSeqID and
     * setDetailSeqID, unlike batchSeqId.
     */
    private String detailSeqID;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }
}
