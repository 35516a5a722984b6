/*
 * EBResponse carrying a BankLoginConfigResponseBody. It is built either empty, then filled with
 * setBody, or with the body passed to the constructor.
 */
package kd.ebg.aqap.common.entity.biz.bankloginconfig;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BankLoginConfigResponse extends EBResponse {
    private BankLoginConfigResponseBody body;

    public BankLoginConfigResponse() {
    }

    public BankLoginConfigResponse(BankLoginConfigResponseBody body) {
        this.body = body;
    }

    public BankLoginConfigResponseBody getBody() {
        return body;
    }

    public void setBody(BankLoginConfigResponseBody body) {
        this.body = body;
    }
}
