/*
 * Request envelope adding a SyncBankLoginRequestBody, which describes the bank login to sync, to
 * the EBRequest fields.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import kd.ebg.egf.common.entity.base.EBRequest;

public class SyncBankLoginRequest extends EBRequest {
    private SyncBankLoginRequestBody body;

    public SyncBankLoginRequestBody getBody() {
        return body;
    }

    public void setBody(SyncBankLoginRequestBody body) {
        this.body = body;
    }
}
