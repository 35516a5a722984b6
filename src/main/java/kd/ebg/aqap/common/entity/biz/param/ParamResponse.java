package kd.ebg.aqap.common.entity.biz.param;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * Response wrapper that joins the inherited EBResponse fields with a ParamResponseBody. The empty
 * constructor leaves body null; the other constructor stores the given body unchecked.
 */
public class ParamResponse extends EBResponse {
    private ParamResponseBody body;

    public ParamResponse() {
    }

    public ParamResponse(ParamResponseBody body) {
        this.body = body;
    }

    public ParamResponseBody getBody() {
        return body;
    }

    public void setBody(ParamResponseBody body) {
        this.body = body;
    }
}
