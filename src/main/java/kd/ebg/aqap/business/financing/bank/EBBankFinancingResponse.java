/*
 * Result of a bank financing call: the financing records with their outcomes, the batch sequence
 * number they belong to, when the response was received, and any extra data.
 */
package kd.ebg.aqap.business.financing.bank;

import java.time.LocalDateTime;
import java.util.List;

import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankFinancingResponse extends EBBankResponse {


    private List<FinancingInfo> infos;

    private String batchSeqId;

    /**
     * The field name starts with a capital letter, but it is read and written only through
     * getRespTime and setRespTime.
     */
    private LocalDateTime RespTime;

    private String extData;

    public List<FinancingInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<FinancingInfo> infos) {
        this.infos = infos;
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
     * Overrides the inherited getter so that callers holding the base type read the value set
     * through setExtData here.
     */
    @Override
    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
