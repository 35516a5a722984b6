/*
 * EBResponse carrying a BankLoginDetailResponseBody, either passed to the constructor or supplied
 * later through setBody.
 */
package kd.ebg.aqap.common.entity.biz.banklogindetail;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BankLoginDetailResponse extends EBResponse {
    private BankLoginDetailResponseBody body;

    public BankLoginDetailResponse() {
    }

    public BankLoginDetailResponse(BankLoginDetailResponseBody body) {
        this.body = body;
    }

    public BankLoginDetailResponseBody getBody() {
        return body;
    }

    public void setBody(BankLoginDetailResponseBody body) {
        this.body = body;
    }
}
