/*
 * Apply response that carries an ApplyResponseBody, set either through the constructor or through
 * the setter.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import kd.ebg.egf.common.entity.base.EBResponse;

public class ApplyResponse extends EBResponse {
    private ApplyResponseBody body;

    public ApplyResponse() {
    }

    public ApplyResponse(ApplyResponseBody body) {
        this.body = body;
    }

    public ApplyResponseBody getBody() {
        return body;
    }

    public void setBody(ApplyResponseBody body) {
        this.body = body;
    }
}
