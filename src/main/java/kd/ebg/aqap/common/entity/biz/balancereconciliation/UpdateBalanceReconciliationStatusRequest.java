/*
 * Request type that adds an UpdateBalanceReconciliationStatusRequestBody to the fields inherited
 * from EBRequest; nothing fills it until setBody is called, so the body starts null.
 */
package kd.ebg.aqap.common.entity.biz.balancereconciliation;

import kd.ebg.egf.common.entity.base.EBRequest;

public class UpdateBalanceReconciliationStatusRequest extends EBRequest {

    private UpdateBalanceReconciliationStatusRequestBody body;

    public UpdateBalanceReconciliationStatusRequestBody getBody() {
        return body;
    }

    public void setBody(UpdateBalanceReconciliationStatusRequestBody body) {
        this.body = body;
    }
}
