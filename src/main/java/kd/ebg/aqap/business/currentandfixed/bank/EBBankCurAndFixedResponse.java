/*
 * Holds a bank's answer to a current/fixed conversion call: the per-record details, the batch
 * sequence id, a response time and extension data, added to the inherited EBBankResponse.
 */
package kd.ebg.aqap.business.currentandfixed.bank;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankCurAndFixedResponse extends EBBankResponse {
    private List<CurAndFixedInfo> details;
    private String batchSeqId;
    private LocalDateTime RespTime;
    private String extData;

    public List<CurAndFixedInfo> getDetails() {
        return details;
    }

    public void setDetails(List<CurAndFixedInfo> details) {
        this.details = details;
    }

    public LocalDateTime getRespTime() {
        return RespTime;
    }

    public void setRespTime(LocalDateTime respTime) {
        RespTime = respTime;
    }

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    /**
     * Returns the extData field declared in this class, which is set only through this class's
     * setExtData.
     */
    @Override
    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
