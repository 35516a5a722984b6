/*
 * Shared body for CafStatusRequest and CafStatusResponse: an int totalCount and a list of
 * CafStatusDetail.
 */
package kd.ebg.aqap.common.entity.biz.cafstatus;

import java.io.Serializable;
import java.util.List;

public class CafStatusBody implements Serializable {
    /**
     * totalCount is set on its own and is not computed from details, so a caller must set both to
     * keep them consistent.
     */
    private int totalCount;
    private List<CafStatusDetail> details;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<CafStatusDetail> getDetails() {
        return details;
    }

    public void setDetails(List<CafStatusDetail> details) {
        this.details = details;
    }
}
