/*
 * Request envelope adding a QueryPayRequestBody to the common EBRequest fields; the body stays
 * null until setBody.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryPayRequest extends EBRequest {
    private QueryPayRequestBody body;

    public QueryPayRequestBody getBody() {
        return body;
    }

    public void setBody(QueryPayRequestBody body) {
        this.body = body;
    }
}
