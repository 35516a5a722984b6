/*
 * Holds one batch response: the two batch identifiers also found on the request body, a totalCount
 * and a list of CurAndFixedRespDetail items. Fields start null and are stored exactly as set.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import java.io.Serializable;
import java.util.List;

public class CurrentAndFixedRespBody implements Serializable {
    private String batchSeqId;
    private String batchBizNo;
    /**
     * totalCount is a String here but an int in DetailResponseBody. Nothing ties it to
     * details.size().
     */
    private String totalCount;
    private List<CurAndFixedRespDetail> details;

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
