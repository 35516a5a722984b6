/*
 * EBRequest carrying a CafStatusBody, the same body type that CafStatusResponse carries.
 */
package kd.ebg.aqap.common.entity.biz.cafstatus;

import kd.ebg.egf.common.entity.base.EBRequest;

public class CafStatusRequest extends EBRequest {
    private CafStatusBody body;

    public CafStatusBody getBody() {
        return body;
    }

    public void setBody(CafStatusBody body) {
        this.body = body;
    }
}
