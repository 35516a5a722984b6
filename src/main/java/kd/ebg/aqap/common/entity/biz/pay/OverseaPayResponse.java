package kd.ebg.aqap.common.entity.biz.pay;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * Response wrapper that reuses OverseaPayBody, the same body type the request uses. The empty
 * constructor leaves body null; the other constructor stores the given body as is.
 */
public class OverseaPayResponse extends EBResponse {
    private OverseaPayBody body;

    public OverseaPayResponse() {
    }

    public OverseaPayResponse(OverseaPayBody body) {
        this.body = body;
    }

    public OverseaPayBody getBody() {
        return body;
    }

    public void setBody(OverseaPayBody body) {
        this.body = body;
    }
}
