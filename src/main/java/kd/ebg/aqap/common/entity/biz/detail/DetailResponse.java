/*
 * Wraps DetailResponseBody in an EBResponse. Either constructor or setBody sets the body, and the
 * no-argument constructor leaves it null.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import kd.ebg.egf.common.entity.base.EBResponse;

public class DetailResponse extends EBResponse {
    private DetailResponseBody body;

    public DetailResponse() {
    }

    public DetailResponse(DetailResponseBody body) {
        this.body = body;
    }

    public DetailResponseBody getBody() {
        return body;
    }

    public void setBody(DetailResponseBody body) {
        this.body = body;
    }
}
