/*
 * An EBResponse carrying a RedeemFinancingResponseBody. The body comes from the one-argument
 * constructor or from setBody, and stays null after the no-argument constructor.
 */
package kd.ebg.aqap.common.entity.biz.financing.redeem;

import kd.ebg.egf.common.entity.base.EBResponse;

public class RedeemFinancingResponse extends EBResponse {
    private RedeemFinancingResponseBody body;

    public RedeemFinancingResponse() {
    }

    public RedeemFinancingResponse(RedeemFinancingResponseBody body) {
        this.body = body;
    }

    public RedeemFinancingResponseBody getBody() {
        return body;
    }

    public void setBody(RedeemFinancingResponseBody body) {
        this.body = body;
    }
}
