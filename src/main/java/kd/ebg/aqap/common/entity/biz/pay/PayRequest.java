package kd.ebg.aqap.common.entity.biz.pay;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * Request wrapper that adds a PayBody to the inherited EBRequest fields. The body is null until
 * set.
 */
public class PayRequest extends EBRequest {
    private PayBody body;

    public PayBody getBody() {
        return body;
    }

    public void setBody(PayBody body) {
        this.body = body;
    }
}
