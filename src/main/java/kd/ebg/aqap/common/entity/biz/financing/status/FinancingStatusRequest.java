/*
 * An EBRequest carrying a FinancingStatusBody, the same body type the matching response uses; it
 * is null until set.
 */
package kd.ebg.aqap.common.entity.biz.financing.status;

import kd.ebg.egf.common.entity.base.EBRequest;

public class FinancingStatusRequest extends EBRequest {
    private FinancingStatusBody body;

    public FinancingStatusBody getBody() {
        return body;
    }

    public void setBody(FinancingStatusBody body) {
        this.body = body;
    }
}
