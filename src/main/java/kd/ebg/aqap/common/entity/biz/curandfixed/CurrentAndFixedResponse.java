/*
 * Wraps the curandfixed response body in an EBResponse. The no-argument constructor leaves body
 * null, and the one-argument constructor stores the given body just as setBody does.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import kd.ebg.egf.common.entity.base.EBResponse;

public class CurrentAndFixedResponse extends EBResponse {
    private CurrentAndFixedRespBody body;

    public CurrentAndFixedResponse() {
    }

    public CurrentAndFixedResponse(CurrentAndFixedRespBody body) {
        this.body = body;
    }

    public CurrentAndFixedRespBody getBody() {
        return body;
    }

    public void setBody(CurrentAndFixedRespBody body) {
        this.body = body;
    }
}
