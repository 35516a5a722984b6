/*
 * Wraps DetailRequestBody in an EBRequest. The body stays null until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.detail;

import kd.ebg.egf.common.entity.base.EBRequest;

public class DetailRequest extends EBRequest {
    private DetailRequestBody body;

    public DetailRequestBody getBody() {
        return body;
    }

    public void setBody(DetailRequestBody body) {
        this.body = body;
    }
}
