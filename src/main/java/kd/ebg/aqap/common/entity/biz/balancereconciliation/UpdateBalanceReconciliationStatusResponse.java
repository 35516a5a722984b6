/*
 * Response type pairing EBResponse's inherited fields with an
 * UpdateBalanceReconciliationStatusResponseBody. The body comes from the one-argument constructor
 * or setBody; the no-argument constructor leaves it null, so callers reading getBody must expect
 * null.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBResponse;

public class UpdateBalanceReconciliationStatusResponse extends EBResponse {
    private UpdateBalanceReconciliationStatusResponseBody body;

    public UpdateBalanceReconciliationStatusResponse(UpdateBalanceReconciliationStatusResponseBody body) {
        this.body = body;
    }

    public UpdateBalanceReconciliationStatusResponse() {
    }

    public UpdateBalanceReconciliationStatusResponseBody getBody() {
        return body;
    }

    public void setBody(UpdateBalanceReconciliationStatusResponseBody body) {
        this.body = body;
    }
}
