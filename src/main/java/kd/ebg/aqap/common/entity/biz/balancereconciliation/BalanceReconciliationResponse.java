/*
 * Response type pairing EBResponse's inherited fields with a BalanceReconciliationResponseBody,
 * given either through the one-argument constructor or setBody; the no-argument constructor leaves
 * the body null.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BalanceReconciliationResponse extends EBResponse {

    private BalanceReconciliationResponseBody body;

    public BalanceReconciliationResponse(){}

    public BalanceReconciliationResponse(BalanceReconciliationResponseBody body){
        this.body=body;
    }

    public BalanceReconciliationResponseBody getBody() {
        return body;
    }

    public void setBody(BalanceReconciliationResponseBody body) {
        this.body = body;
    }
}
