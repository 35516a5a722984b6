/*
 * Wraps BuyFinancingRequestBody in an EBRequest. The body stays null until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.financing.buy;

import kd.ebg.egf.common.entity.base.EBRequest;

public class BuyFinancingRequest extends EBRequest {
    private BuyFinancingRequestBody body;

    public BuyFinancingRequestBody getBody() {
        return body;
    }

    public void setBody(BuyFinancingRequestBody body) {
        this.body = body;
    }
}
