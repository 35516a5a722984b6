/*
 * Holds one batch request: two batch-level identifier strings and a list of CurAndFixedReqDetail
 * items. It only stores values and does not validate or fill them, so an unset field stays null.
 * The details getter returns the same list object the setter received.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import java.io.Serializable;
import java.util.List;

public class CurrentAndFixedReqBody implements Serializable {
    private String batchSeqId;
    private String batchBizNo;
    private List<CurAndFixedReqDetail> details;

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

    public List<CurAndFixedReqDetail> getDetails() {
        return details;
    }

    public void setDetails(List<CurAndFixedReqDetail> details) {
        this.details = details;
    }
}
