/*
 * Holds a buy-financing batch: batchSeqId, batchBizNo and a list of BuyFinancingRequestDetail
 * items. It has the same three-field shape as the curandfixed request body but a different item
 * type. Nothing here validates these values.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import java.io.Serializable;
import java.util.List;

public class BuyFinancingRequestBody implements Serializable {
    private String batchSeqId;
    private String batchBizNo;
    private List<BuyFinancingRequestDetail> details;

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

    public List<BuyFinancingRequestDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BuyFinancingRequestDetail> details) {
        this.details = details;
    }
}
