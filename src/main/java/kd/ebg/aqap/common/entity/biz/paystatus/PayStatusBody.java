package kd.ebg.aqap.common.entity.biz.paystatus;

import java.io.Serializable;
import java.util.List;

/**
 * Carries a count and a list of PayStatusDetail entries. totalCount is a primitive int that
 * defaults to 0 and is not derived from the list size, so the count and the list must be set
 * together.
 */
public class PayStatusBody implements Serializable {
    private int totalCount;
    private List<PayStatusDetail> details;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<PayStatusDetail> getDetails() {
        return details;
    }

    public void setDetails(List<PayStatusDetail> details) {
        this.details = details;
    }
}
