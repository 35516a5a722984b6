/*
 * Response type pairing EBResponse's inherited fields with a BalanceStatementResponseBody, set
 * either by the one-argument constructor or by setBody; the no-argument constructor leaves it
 * null.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BalanceStatementResponse extends EBResponse {

    private BalanceStatementResponseBody body;

    public BalanceStatementResponseBody getBody() {
        return body;
    }

    public void setBody(BalanceStatementResponseBody body) {
        this.body = body;
    }

    public BalanceStatementResponse(BalanceStatementResponseBody body) {
        this.body = body;
    }

    public BalanceStatementResponse() {
    }
}
