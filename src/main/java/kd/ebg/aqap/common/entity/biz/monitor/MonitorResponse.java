package kd.ebg.aqap.common.entity.biz.monitor;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * Response wrapper that joins the inherited EBResponse fields with a MonitorResponseBody. The
 * empty constructor leaves body null; the other constructor stores the given body as is.
 */
public class MonitorResponse extends EBResponse {
    private MonitorResponseBody body;

    public MonitorResponse() {
    }

    public MonitorResponse(MonitorResponseBody body) {
        this.body = body;
    }

    public MonitorResponseBody getBody() {
        return body;
    }

    public void setBody(MonitorResponseBody body) {
        this.body = body;
    }
}
