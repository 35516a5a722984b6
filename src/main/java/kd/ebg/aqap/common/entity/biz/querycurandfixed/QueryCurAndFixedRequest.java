/*
 * Request envelope that adds a QueryCurAndFixedReqBody, holding the sequence ids to look up, to
 * the common EBRequest fields.
 */
package kd.ebg.aqap.common.entity.biz.querycurandfixed;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryCurAndFixedRequest extends EBRequest {
    private QueryCurAndFixedReqBody body;

    public QueryCurAndFixedReqBody getBody() {
        return body;
    }

    public void setBody(QueryCurAndFixedReqBody body) {
        this.body = body;
    }
}
