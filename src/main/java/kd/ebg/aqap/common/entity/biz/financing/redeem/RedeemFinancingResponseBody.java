/*
 * Returns the result of a submitted redeem batch: the batch identifier and business number, plus
 * one BuyFinancingResponseDetail per item, reused from the buy package.
 */
package kd.ebg.aqap.common.entity.biz.financing.redeem;

import java.io.Serializable;
import java.util.List;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingResponseDetail;

public class RedeemFinancingResponseBody implements Serializable {
    private String batchSeqId;
    /**
     * Has the same name as batchBizNo in RedeemFinancingRequestBody; no code here copies or
     * compares the two.
     */
    private String batchBizNo;
    private List<BuyFinancingResponseDetail> details;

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

    public List<BuyFinancingResponseDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BuyFinancingResponseDetail> details) {
        this.details = details;
    }
}
