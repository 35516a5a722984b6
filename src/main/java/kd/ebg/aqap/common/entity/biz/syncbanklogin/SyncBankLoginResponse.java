/*
 * Response envelope wrapping a SyncBankLoginResponseBody; pass the body to the constructor or set
 * it later, because it is otherwise null.
 */
package kd.ebg.aqap.common.entity.biz.syncbanklogin;

import kd.ebg.egf.common.entity.base.EBResponse;

public class SyncBankLoginResponse extends EBResponse {
    private SyncBankLoginResponseBody body;

    public SyncBankLoginResponse() {
    }

    public SyncBankLoginResponse(SyncBankLoginResponseBody body) {
        this.body = body;
    }

    public SyncBankLoginResponseBody getBody() {
        return body;
    }

    public void setBody(SyncBankLoginResponseBody body) {
        this.body = body;
    }
}
