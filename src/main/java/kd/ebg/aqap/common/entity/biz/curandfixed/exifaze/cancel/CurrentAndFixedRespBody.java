/*
 * Holds a cancel batch result: batchSeqId and a list of CancelNotificationRespDetail items. Unlike
 * the curandfixed response body, it has no batchBizNo or totalCount.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel;

import java.io.Serializable;
import java.util.List;

public class CurrentAndFixedRespBody implements Serializable {
    private String batchSeqId;
    private List<CancelNotificationRespDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<CancelNotificationRespDetail> getDetails() {
        return details;
    }

    public void setDetails(List<CancelNotificationRespDetail> details) {
        this.details = details;
    }
}
