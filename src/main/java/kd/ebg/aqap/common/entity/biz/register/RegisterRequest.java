/*
 * Request envelope adding a RegisterBody to the common EBRequest fields; the body stays null until
 * setBody.
 */
package kd.ebg.aqap.common.entity.biz.register;

import kd.ebg.egf.common.entity.base.EBRequest;

public class RegisterRequest extends EBRequest {
    private RegisterBody body;

    public RegisterBody getBody() {
        return body;
    }

    public void setBody(RegisterBody body) {
        this.body = body;
    }
}
