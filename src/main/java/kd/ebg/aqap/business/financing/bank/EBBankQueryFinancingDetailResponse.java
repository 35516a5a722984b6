/*
 * Response to a financing product detail query, holding the list of product details. It can be
 * built empty and filled later by the setter, or built with the list directly.
 */
package kd.ebg.aqap.business.financing.bank;

import java.util.List;

import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankQueryFinancingDetailResponse extends EBBankResponse {

    private List<FinancingProductDetail> details;

    public List<FinancingProductDetail> getDetails() {
        return details;
    }

    public void setDetails(List<FinancingProductDetail> details) {
        this.details = details;
    }

    public EBBankQueryFinancingDetailResponse(List<FinancingProductDetail> details) {
        this.details = details;
    }

    /**
     * No-argument constructor, which leaves details null until setDetails is called.
     */
    public EBBankQueryFinancingDetailResponse() {
    }

}
