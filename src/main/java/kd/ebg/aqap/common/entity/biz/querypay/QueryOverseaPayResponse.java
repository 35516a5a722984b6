/*
 * Response envelope whose body reuses OverseaPayBody from the pay package instead of a
 * query-specific type, so a query answer has the same shape as that body.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import kd.ebg.aqap.common.entity.biz.pay.OverseaPayBody;
import kd.ebg.egf.common.entity.base.EBResponse;

public class QueryOverseaPayResponse extends EBResponse {
    private OverseaPayBody body;

    public QueryOverseaPayResponse() {
    }

    public QueryOverseaPayResponse(OverseaPayBody body) {
        this.body = body;
    }

    public OverseaPayBody getBody() {
        return body;
    }

    public void setBody(OverseaPayBody body) {
        this.body = body;
    }
}
