/*
 * Holds a withdraw batch result: batchSeqId and a list of WithdrawFromNAccRespDetail items. The
 * list is stored and returned as the same object, with no count field beside it.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import java.io.Serializable;
import java.util.List;

public class CurrentAndFixedRespBody implements Serializable {
    private String batchSeqId;
    private List<WithdrawFromNAccRespDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<WithdrawFromNAccRespDetail> getDetails() {
        return details;
    }

    public void setDetails(List<WithdrawFromNAccRespDetail> details) {
        this.details = details;
    }
}
