/*
 * Request envelope that adds a QueryOverseaPayRequestBody, carrying the batch sequence id, to the
 * common EBRequest fields.
 */
package kd.ebg.aqap.common.entity.biz.querypay;

import kd.ebg.egf.common.entity.base.EBRequest;

public class QueryOverseaPayRequest extends EBRequest {
    private QueryOverseaPayRequestBody body;

    public QueryOverseaPayRequestBody getBody() {
        return body;
    }

    public void setBody(QueryOverseaPayRequestBody body) {
        this.body = body;
    }
}
