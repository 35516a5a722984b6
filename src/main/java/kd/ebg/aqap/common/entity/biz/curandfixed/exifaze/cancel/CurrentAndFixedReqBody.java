/*
 * Holds a cancel batch: batchSeqId, a free-form extData string and a list of
 * CancelNotificationReqDetail items. Classes with the same simple name exist in curandfixed and
 * exifaze.withdraw, so the import decides which shape is used.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel;

import java.io.Serializable;
import java.util.List;

public class CurrentAndFixedReqBody implements Serializable {
    private String batchSeqId;
    private String extData;
    private List<CancelNotificationReqDetail> details;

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

    public List<CancelNotificationReqDetail> getDetails() {
        return details;
    }

    public void setDetails(List<CancelNotificationReqDetail> details) {
        this.details = details;
    }
}
