/*
 * EBRequest subtype adding one BankLoginDetailRequestBody reference, null until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.banklogindetail;

import kd.ebg.egf.common.entity.base.EBRequest;

public class BankLoginDetailRequest extends EBRequest {
    private BankLoginDetailRequestBody body;

    public BankLoginDetailRequestBody getBody() {
        return body;
    }

    public void setBody(BankLoginDetailRequestBody body) {
        this.body = body;
    }
}
