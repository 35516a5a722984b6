/*
 * An EBResponse carrying a QueryFinancingResponseBody, set either through the one-argument
 * constructor or through setBody. The no-argument constructor leaves it null.
 */
package kd.ebg.aqap.common.entity.biz.financing.query;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryFinancingResponse extends EBResponse {
    private QueryFinancingResponseBody body;

    public QueryFinancingResponse() {
    }

    public QueryFinancingResponse(QueryFinancingResponseBody body) {
        this.body = body;
    }

    public QueryFinancingResponseBody getBody() {
        return body;
    }

    public void setBody(QueryFinancingResponseBody body) {
        this.body = body;
    }
}
