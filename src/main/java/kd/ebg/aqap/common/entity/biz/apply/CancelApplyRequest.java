/*
 * EBRequest subtype whose only added state is a CancelApplyRequestBody reference, which stays null
 * until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import kd.ebg.egf.common.entity.base.EBRequest;

public class CancelApplyRequest extends EBRequest {
    private CancelApplyRequestBody body;

    public CancelApplyRequestBody getBody() {
        return body;
    }

    public void setBody(CancelApplyRequestBody body) {
        this.body = body;
    }
}
