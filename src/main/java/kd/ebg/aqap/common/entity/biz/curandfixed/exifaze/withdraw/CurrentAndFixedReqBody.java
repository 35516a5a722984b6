/*
 * Holds a withdraw batch: batchSeqId and a list of WithdrawFromNAccReqDetail items. It has no
 * batchBizNo or extData, unlike its same-named counterparts.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import java.io.Serializable;
import java.util.List;

public class CurrentAndFixedReqBody implements Serializable {
    private String batchSeqId;
    private List<WithdrawFromNAccReqDetail> details;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public List<WithdrawFromNAccReqDetail> getDetails() {
        return details;
    }

    public void setDetails(List<WithdrawFromNAccReqDetail> details) {
        this.details = details;
    }
}
