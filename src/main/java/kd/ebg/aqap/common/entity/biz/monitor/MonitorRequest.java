package kd.ebg.aqap.common.entity.biz.monitor;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * Request wrapper that adds a MonitorRequestBody to the inherited EBRequest fields. The body is
 * null until setBody is called.
 */
public class MonitorRequest extends EBRequest {
    private MonitorRequestBody body;

    public MonitorRequestBody getBody() {
        return body;
    }

    public void setBody(MonitorRequestBody body) {
        this.body = body;
    }
}
