package kd.ebg.aqap.common.entity.biz.listbanklogin;

import java.io.Serializable;
import java.util.List;

/**
 * Holds the LoginDetail entries of a login listing. The list is kept and returned by reference and
 * is null until set.
 */
public class ListBankLoginResponseBody implements Serializable {
    private List<LoginDetail> details;

    public List<LoginDetail> getDetails() {
        return details;
    }

    public void setDetails(List<LoginDetail> details) {
        this.details = details;
    }
}
