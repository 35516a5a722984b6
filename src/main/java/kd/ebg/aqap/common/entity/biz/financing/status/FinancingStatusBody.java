/*
 * Holds a count and a list of FinancingStatusDetail records. The same body type is carried by both
 * FinancingStatusRequest and FinancingStatusResponse.
 */
package kd.ebg.aqap.common.entity.biz.financing.status;

import java.io.Serializable;
import java.util.List;

public class FinancingStatusBody implements Serializable {
    /**
     * Defaults to 0 and is not tied to details.size().
     */
    private int totalCount;
    private List<FinancingStatusDetail> details;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<FinancingStatusDetail> getDetails() {
        return details;
    }

    public void setDetails(List<FinancingStatusDetail> details) {
        this.details = details;
    }
}
