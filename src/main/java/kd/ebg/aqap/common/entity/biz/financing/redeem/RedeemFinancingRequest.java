/*
 * An EBRequest that adds a RedeemFinancingRequestBody holding the batch of redemptions to submit;
 * the body starts as null.
 */
package kd.ebg.aqap.common.entity.biz.financing.redeem;

import kd.ebg.egf.common.entity.base.EBRequest;

public class RedeemFinancingRequest extends EBRequest {
    private RedeemFinancingRequestBody body;

    public RedeemFinancingRequestBody getBody() {
        return body;
    }

    public void setBody(RedeemFinancingRequestBody body) {
        this.body = body;
    }
}
