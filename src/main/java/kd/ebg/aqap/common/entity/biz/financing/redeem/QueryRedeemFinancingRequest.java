/*
 * An EBRequest that adds a QueryRedeemFinancingRequestBody naming the redeem batch to look up; the
 * body is null until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.financing.redeem;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryRedeemFinancingRequest extends EBRequest {
    private QueryRedeemFinancingRequestBody body;

    public QueryRedeemFinancingRequestBody getBody() {
        return body;
    }

    public void setBody(QueryRedeemFinancingRequestBody body) {
        this.body = body;
    }
}
