/*
 * Response type pairing EBResponse's inherited fields with a
 * QueryBalanceReconciliationResponseBody, which comes from the one-argument constructor or
 * setBody; with the no-argument constructor it stays null until set.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryBalanceReconciliationResponse extends EBResponse {

    private QueryBalanceReconciliationResponseBody body;

    public QueryBalanceReconciliationResponse(QueryBalanceReconciliationResponseBody body){
        this.body=body;
    }

    public QueryBalanceReconciliationResponse(){}

    public QueryBalanceReconciliationResponseBody getBody() {
        return body;
    }

    public void setBody(QueryBalanceReconciliationResponseBody body) {
        this.body = body;
    }
}
