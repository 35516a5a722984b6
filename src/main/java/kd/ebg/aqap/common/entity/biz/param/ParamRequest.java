package kd.ebg.aqap.common.entity.biz.param;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * Request wrapper that adds a ParamRequestBody to the inherited EBRequest fields. The body is null
 * until it is set.
 */
public class ParamRequest extends EBRequest {
    private ParamRequestBody body;

    public ParamRequestBody getBody() {
        return body;
    }

    public void setBody(ParamRequestBody body) {
        this.body = body;
    }
}
