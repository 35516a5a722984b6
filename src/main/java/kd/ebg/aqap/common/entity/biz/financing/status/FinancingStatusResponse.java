/*
 * An EBResponse carrying the FinancingStatusBody type that FinancingStatusRequest also uses, so
 * one body object can be passed from request to response. The body is null after the no-argument
 * constructor.
 */
package kd.ebg.aqap.common.entity.biz.financing.status;

import kd.ebg.egf.common.entity.base.EBResponse;

public class FinancingStatusResponse extends EBResponse {
    private FinancingStatusBody body;

    public FinancingStatusResponse() {
    }

    public FinancingStatusResponse(FinancingStatusBody body) {
        this.body = body;
    }

    public FinancingStatusBody getBody() {
        return body;
    }

    public void setBody(FinancingStatusBody body) {
        this.body = body;
    }
}
