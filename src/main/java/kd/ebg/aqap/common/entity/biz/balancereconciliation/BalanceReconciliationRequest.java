/*
 * Request type that adds a BalanceReconciliationRequestBody to the fields inherited from
 * EBRequest; the body is null until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBRequest;

public class BalanceReconciliationRequest extends EBRequest {

    private BalanceReconciliationRequestBody body;

    public BalanceReconciliationRequestBody getBody() {
        return body;
    }

    public void setBody(BalanceReconciliationRequestBody body) {
        this.body = body;
    }
}
