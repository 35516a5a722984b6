/*
 * Response envelope wrapping a QueryCurAndFixedRespBody; build it with the one-argument
 * constructor, or use the empty one and then setBody, since the body is otherwise null.
 */
package kd.ebg.aqap.common.entity.biz.querycurandfixed;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryCurAndFixedResponse extends EBResponse {
    private QueryCurAndFixedRespBody body;

    public QueryCurAndFixedResponse() {
    }

    public QueryCurAndFixedResponse(QueryCurAndFixedRespBody body) {
        this.body = body;
    }

    public QueryCurAndFixedRespBody getBody() {
        return body;
    }

    public void setBody(QueryCurAndFixedRespBody body) {
        this.body = body;
    }
}
