package kd.ebg.aqap.common.entity.biz.listbank;

import java.io.Serializable;
import java.util.List;
import kd.ebg.aqap.common.entity.biz.BankDetail;

/**
 * Holds the BankDetail entries returned for a list-bank request. The list is stored and returned
 * by reference, so changes a caller makes to it show through.
 */
public class ListBankResponseBody implements Serializable {
    private List<BankDetail> details;

    public List<BankDetail> getDetails() {
        return details;
    }

    public void setDetails(List<BankDetail> details) {
        this.details = details;
    }
}
