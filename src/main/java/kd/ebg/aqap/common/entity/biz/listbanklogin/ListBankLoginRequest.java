package kd.ebg.aqap.common.entity.biz.listbanklogin;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * Request wrapper that adds a ListBankLoginRequestBody to the inherited EBRequest fields. The body
 * starts null and is never checked or given a default.
 */
public class ListBankLoginRequest extends EBRequest {
    private ListBankLoginRequestBody body;

    public ListBankLoginRequestBody getBody() {
        return body;
    }

    public void setBody(ListBankLoginRequestBody body) {
        this.body = body;
    }
}
