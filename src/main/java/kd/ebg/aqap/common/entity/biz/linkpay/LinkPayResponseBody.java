/*
 * Holds the list of link-pay detail entries in a response. The getter returns the stored list
 * itself, not a copy.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import java.io.Serializable;
import java.util.List;

public class LinkPayResponseBody implements Serializable {
    private List<LinkPayDetail> details;

    public List<LinkPayDetail> getDetails() {
        return details;
    }

    public void setDetails(List<LinkPayDetail> details) {
        this.details = details;
    }
}
