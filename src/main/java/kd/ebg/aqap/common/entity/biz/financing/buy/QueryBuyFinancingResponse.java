/*
 * An EBResponse carrying a QueryBuyFinancingResponseBody. The body is given to the constructor or
 * set later, and stays null when the no-argument constructor is used.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryBuyFinancingResponse extends EBResponse {
    private QueryBuyFinancingResponseBody body;

    public QueryBuyFinancingResponse() {
    }

    public QueryBuyFinancingResponse(QueryBuyFinancingResponseBody body) {
        this.body = body;
    }

    public QueryBuyFinancingResponseBody getBody() {
        return body;
    }

    public void setBody(QueryBuyFinancingResponseBody body) {
        this.body = body;
    }
}
