/*
 * EBResponse carrying a CancelApplyResponseBody. The no-argument constructor leaves body null for
 * a later setBody, while the one-argument constructor stores the given reference, null included.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import kd.ebg.egf.common.entity.base.EBResponse;

public class CancelApplyResponse extends EBResponse {
    private CancelApplyResponseBody body;

    public CancelApplyResponse() {
    }

    public CancelApplyResponse(CancelApplyResponseBody body) {
        this.body = body;
    }

    public CancelApplyResponseBody getBody() {
        return body;
    }

    public void setBody(CancelApplyResponseBody body) {
        this.body = body;
    }
}
