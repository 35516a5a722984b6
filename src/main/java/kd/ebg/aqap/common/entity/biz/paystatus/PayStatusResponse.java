/*
 * Response envelope carrying a PayStatusBody; the no-argument constructor leaves the body null
 * until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.paystatus;

import kd.ebg.egf.common.entity.base.EBResponse;

public class PayStatusResponse extends EBResponse {
    private PayStatusBody body;

    public PayStatusResponse() {
    }

    public PayStatusResponse(PayStatusBody body) {
        this.body = body;
    }

    public PayStatusBody getBody() {
        return body;
    }

    public void setBody(PayStatusBody body) {
        this.body = body;
    }
}
