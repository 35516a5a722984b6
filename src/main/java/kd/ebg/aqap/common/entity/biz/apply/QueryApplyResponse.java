/*
 * EBResponse carrying a QueryApplyResponseBody. Either build it empty and call setBody, or pass
 * the body to the constructor, which stores the reference unchanged.
 */
package kd.ebg.aqap.common.entity.biz.apply;

import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryApplyResponse extends EBResponse {
    private QueryApplyResponseBody body;

    public QueryApplyResponse() {
    }

    public QueryApplyResponse(QueryApplyResponseBody body) {
        this.body = body;
    }

    public QueryApplyResponseBody getBody() {
        return body;
    }

    public void setBody(QueryApplyResponseBody body) {
        this.body = body;
    }
}
