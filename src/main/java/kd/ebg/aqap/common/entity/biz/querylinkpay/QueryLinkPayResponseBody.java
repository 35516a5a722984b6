/*
 * Serializable list of QueryLinkPayDetail results; the setter stores the caller's list as is and
 * the getter returns that same list.
 */
package kd.ebg.aqap.common.entity.biz.querylinkpay;

import java.io.Serializable;
import java.util.List;

public class QueryLinkPayResponseBody implements Serializable {
    private List<QueryLinkPayDetail> details;

    public List<QueryLinkPayDetail> getDetails() {
        return details;
    }

    public void setDetails(List<QueryLinkPayDetail> details) {
        this.details = details;
    }
}
