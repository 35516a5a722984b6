/*
 * Carries one batch of current/fixed conversion records to a bank task. It adds the record list,
 * batch identifiers, a request time and extension data to the inherited BankRequest, all as plain
 * mutable properties with no validation.
 */
package kd.ebg.aqap.business.currentandfixed.bank;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankCurAndFixedRequest extends BankRequest {

    /**
     * The schedule jobs fill this with every record of one submitted group.
     */
    private List<CurAndFixedInfo> cafInfos;
    /**
     * The schedule jobs set this from the first record of the group.
     */
    private String batchSeqId;
    private String batchBizNo;
    private LocalDateTime ReqTime;
    private String extData;

    public List<CurAndFixedInfo> getCafInfos() {
        return cafInfos;
    }

    public void setCafInfos(List<CurAndFixedInfo> cafInfos) {
        this.cafInfos = cafInfos;
    }


    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public LocalDateTime getReqTime() {
        return ReqTime;
    }

    public void setReqTime(LocalDateTime reqTime) {
        ReqTime = reqTime;
    }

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
}
