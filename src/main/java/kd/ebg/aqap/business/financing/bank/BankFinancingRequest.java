/*
 * Carries a batch of financing records bound for a bank. The schedule job puts records that share
 * one bank batch number into infos, sets batchSeqId from the first record, and fills the header
 * inherited from BankRequest.
 */
package kd.ebg.aqap.business.financing.bank;

import java.util.List;

import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankFinancingRequest extends BankRequest {

    private String batchSeqId;

    private Integer totalCount;

    private String batchBizNo;

    private List<FinancingInfo> infos;

    public String getBatchSeqId() {
        return batchSeqId;
    }

    public void setBatchSeqId(String batchSeqId) {
        this.batchSeqId = batchSeqId;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }

    public List<FinancingInfo> getInfos() {
        return infos;
    }

    /**
     * Stores the caller's list itself, so the schedule job's grouped list is the one sent.
     */
    public void setInfos(List<FinancingInfo> infos) {
        this.infos = infos;
    }
}
