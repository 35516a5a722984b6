/*
 * Request type that adds a BalanceStatementRequestBody to the fields inherited from EBRequest; the
 * body stays null until setBody runs.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBRequest;

public class BalanceStatementRequest extends EBRequest {

    private BalanceStatementRequestBody body;

    public BalanceStatementRequestBody getBody() {
        return body;
    }

    public void setBody(BalanceStatementRequestBody body) {
        this.body = body;
    }

}
