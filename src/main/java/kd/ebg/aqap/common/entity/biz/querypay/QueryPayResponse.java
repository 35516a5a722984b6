/*
 * Response envelope whose body is a PayBody from the pay package, so a query result reuses that
 * type; the empty constructor leaves it null.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import kd.ebg.aqap.common.entity.biz.pay.PayBody;
import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryPayResponse extends EBResponse {
    private PayBody body;

    public QueryPayResponse() {
    }

    public QueryPayResponse(PayBody body) {
        this.body = body;
    }

    public PayBody getBody() {
        return body;
    }

    public void setBody(PayBody body) {
        this.body = body;
    }
}
