package kd.ebg.aqap.common.entity.biz.pay;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * Response wrapper that reuses PayBody as its body. The empty constructor leaves body null; the
 * other constructor stores the given body as is.
 */
public class PayResponse extends EBResponse {
    private PayBody body;

    public PayResponse() {
    }

    public PayResponse(PayBody body) {
        this.body = body;
    }

    public PayBody getBody() {
        return body;
    }

    public void setBody(PayBody body) {
        this.body = body;
    }
}
