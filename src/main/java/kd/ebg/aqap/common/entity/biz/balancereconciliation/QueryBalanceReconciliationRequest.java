/*
 * Request type that adds a QueryBalanceReconciliationRequestBody to the fields inherited from
 * EBRequest; the body is null until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryBalanceReconciliationRequest extends EBRequest {
    private QueryBalanceReconciliationRequestBody body;

    public QueryBalanceReconciliationRequestBody getBody() {
        return body;
    }

    public void setBody(QueryBalanceReconciliationRequestBody body) {
        this.body = body;
    }
}
