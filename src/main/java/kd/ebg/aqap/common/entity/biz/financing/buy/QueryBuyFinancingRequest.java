/*
 * An EBRequest that adds a QueryBuyFinancingRequestBody naming the buy batch to look up; the body
 * is null until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryBuyFinancingRequest extends EBRequest {
    private QueryBuyFinancingRequestBody body;

    public QueryBuyFinancingRequestBody getBody() {
        return body;
    }

    public void setBody(QueryBuyFinancingRequestBody body) {
        this.body = body;
    }
}
