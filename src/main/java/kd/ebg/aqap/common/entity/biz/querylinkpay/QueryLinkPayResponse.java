/*
 * Response envelope for the query, wrapping a QueryLinkPayResponseBody; the no-argument
 * constructor leaves the body null until setBody supplies one.
 */
package kd.ebg.aqap.common.entity.biz.querylinkpay;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryLinkPayResponse extends EBResponse {
    private QueryLinkPayResponseBody body;

    public QueryLinkPayResponse() {
    }

    public QueryLinkPayResponse(QueryLinkPayResponseBody body) {
        this.body = body;
    }

    public QueryLinkPayResponseBody getBody() {
        return body;
    }

    public void setBody(QueryLinkPayResponseBody body) {
        this.body = body;
    }
}
