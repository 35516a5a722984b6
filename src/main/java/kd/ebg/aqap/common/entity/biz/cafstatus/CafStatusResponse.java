/*
 * EBResponse carrying a CafStatusBody, supplied either through the constructor or through setBody.
 */
package kd.ebg.aqap.common.entity.biz.cafstatus;

import kd.ebg.egf.common.entity.base.EBResponse;

public class CafStatusResponse extends EBResponse {
    private CafStatusBody body;

    public CafStatusResponse() {
    }

    public CafStatusResponse(CafStatusBody body) {
        this.body = body;
    }

    public CafStatusBody getBody() {
        return body;
    }

    public void setBody(CafStatusBody body) {
        this.body = body;
    }
}
