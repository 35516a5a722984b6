/*
 * Request envelope that adds a QueryLinkPayRequestBody, naming the batch to query, to the common
 * EBRequest fields.
 */
package kd.ebg.aqap.common.entity.biz.querylinkpay;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryLinkPayRequest extends EBRequest {
    private QueryLinkPayRequestBody body;

    public QueryLinkPayRequestBody getBody() {
        return body;
    }

    public void setBody(QueryLinkPayRequestBody body) {
        this.body = body;
    }
}
