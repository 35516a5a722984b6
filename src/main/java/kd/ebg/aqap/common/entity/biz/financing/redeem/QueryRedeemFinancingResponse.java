/*
 * An EBResponse carrying a QueryRedeemFinancingResponseBody. The body is passed to the constructor
 * or set later, and stays null after the no-argument constructor.
 */
package kd.ebg.aqap.common.entity.biz.financing.redeem;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryRedeemFinancingResponse extends EBResponse {
    private QueryRedeemFinancingResponseBody body;

    public QueryRedeemFinancingResponse() {
    }

    public QueryRedeemFinancingResponse(QueryRedeemFinancingResponseBody body) {
        this.body = body;
    }

    public QueryRedeemFinancingResponseBody getBody() {
        return body;
    }

    public void setBody(QueryRedeemFinancingResponseBody body) {
        this.body = body;
    }
}
