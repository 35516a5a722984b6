/*
 * An EBRequest that adds a LinkPayRequestBody holding the payment batch; the body is null until
 * setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import kd.ebg.egf.common.entity.base.EBRequest;

public class LinkPayRequest extends EBRequest {
    private LinkPayRequestBody body;

    public LinkPayRequestBody getBody() {
        return body;
    }

    public void setBody(LinkPayRequestBody body) {
        this.body = body;
    }
}
