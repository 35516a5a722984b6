/*
 * Serializable lookup result: the batch sequence id, a total count and the list of
 * CurAndFixedRespDetail records.
 */
package kd.ebg.aqap.common.entity.biz.querycurandfixed;

import java.io.Serializable;
import java.util.List;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurAndFixedRespDetail;

public class QueryCurAndFixedRespBody implements Serializable {
    private String batchSeqId;
    /**
     * The count is kept as a String, not a number, so readers must parse it; nothing here ties it
     * to the size of details.
     */
    private String totalCount;
    private List<CurAndFixedRespDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public List<CurAndFixedRespDetail> getDetails() {
        return details;
    }

    public void setDetails(List<CurAndFixedRespDetail> details) {
        this.details = details;
    }
}
