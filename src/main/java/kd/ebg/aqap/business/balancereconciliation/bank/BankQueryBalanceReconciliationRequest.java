/*
 * Bank request that adds one reconciliation detail to the header and other fields inherited from
 * BankRequest; the detail stays null until setDetail is called.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankQueryBalanceReconciliationRequest extends BankRequest {
    private BalanceReconciliationDetail detail;

    public BalanceReconciliationDetail getDetail() {
        return detail;
    }

    public void setDetail(BalanceReconciliationDetail detail) {
        this.detail = detail;
    }
}
