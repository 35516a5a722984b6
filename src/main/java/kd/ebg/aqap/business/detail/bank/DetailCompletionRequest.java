/*
 * Bank request carrying the list of detail compensations that the schedule job groups by bank
 * login and hands to the compensation task.
 */
package kd.ebg.aqap.business.detail.bank;

import java.util.List;

import kd.ebg.aqap.business.detail.utils.DetailCompensation;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class DetailCompletionRequest extends BankRequest {


    private List<DetailCompensation> detailCompensations;


    public List<DetailCompensation> getDetailCompensations() {
        return detailCompensations;
    }

    public void setDetailCompensations(List<DetailCompensation> detailCompensations) {
        this.detailCompensations = detailCompensations;
    }
}
