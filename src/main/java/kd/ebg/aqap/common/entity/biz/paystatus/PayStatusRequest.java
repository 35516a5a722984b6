/*
 * Request envelope that adds a PayStatusBody to the common EBRequest fields; the body stays null
 * until setBody.
 */
package kd.ebg.aqap.common.entity.biz.paystatus;

import kd.ebg.egf.common.entity.base.EBRequest;

public class PayStatusRequest extends EBRequest {
    private PayStatusBody body;

    public PayStatusBody getBody() {
        return body;
    }

    public void setBody(PayStatusBody body) {
        this.body = body;
    }
}
