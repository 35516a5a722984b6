/*
 * An EBResponse carrying a LinkPayResponseBody, given to the constructor or set later; it stays
 * null after the no-argument constructor.
 */
package kd.ebg.aqap.common.entity.biz.linkpay;

import kd.ebg.egf.common.entity.base.EBResponse;

public class LinkPayResponse extends EBResponse {
    private LinkPayResponseBody body;

    public LinkPayResponse() {
    }

    public LinkPayResponse(LinkPayResponseBody body) {
        this.body = body;
    }

    public LinkPayResponseBody getBody() {
        return body;
    }

    public void setBody(LinkPayResponseBody body) {
        this.body = body;
    }
}
