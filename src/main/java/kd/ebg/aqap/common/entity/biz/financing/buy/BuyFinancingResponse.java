/*
 * Wraps a BuyFinancingResponseBody in an EBResponse. The body can be passed to the constructor or
 * set later, and stays null after the no-argument constructor.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BuyFinancingResponse extends EBResponse {
    private BuyFinancingResponseBody body;

    public BuyFinancingResponse() {
    }

    public BuyFinancingResponse(BuyFinancingResponseBody body) {
        this.body = body;
    }

    public BuyFinancingResponseBody getBody() {
        return body;
    }

    public void setBody(BuyFinancingResponseBody body) {
        this.body = body;
    }
}
