/*
 * Platform-side result of a detail query, holding the parsed detail records.
 */
package kd.ebg.aqap.business.detail.bank;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;

public class EBBankDetailResponse extends EBBankResponse {
    /**
     * Starts as an empty list, so the no-argument form can be filled by adding. The list
     * constructor and the setter replace it with the caller's list, which may be null.
     */
    private List<DetailInfo> details = new ArrayList<>(16);

    public EBBankDetailResponse() {
    }

    public EBBankDetailResponse(List<DetailInfo> details) {
        this.details = details;
    }

    public List<DetailInfo> getDetails() {
        return details;
    }

    public void setDetails(List<DetailInfo> details) {
        this.details = details;
    }
}
