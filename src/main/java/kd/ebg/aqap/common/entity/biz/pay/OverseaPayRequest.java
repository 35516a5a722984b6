package kd.ebg.aqap.common.entity.biz.pay;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * Request wrapper that adds an OverseaPayBody to the inherited EBRequest fields. The body is null
 * until set.
 */
public class OverseaPayRequest extends EBRequest {
    private OverseaPayBody body;

    public OverseaPayBody getBody() {
        return body;
    }

    public void setBody(OverseaPayBody body) {
        this.body = body;
    }
}
