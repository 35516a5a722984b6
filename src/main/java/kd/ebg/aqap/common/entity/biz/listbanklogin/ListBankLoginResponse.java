package kd.ebg.aqap.common.entity.biz.listbanklogin;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * Response wrapper that joins the inherited EBResponse fields with a ListBankLoginResponseBody.
 * The empty constructor leaves body null; the one-argument constructor stores the given body
 * without checking it.
 */
public class ListBankLoginResponse extends EBResponse {
    private ListBankLoginResponseBody body;

    public ListBankLoginResponse() {
    }

    public ListBankLoginResponse(ListBankLoginResponseBody body) {
        this.body = body;
    }

    public ListBankLoginResponseBody getBody() {
        return body;
    }

    public void setBody(ListBankLoginResponseBody body) {
        this.body = body;
    }
}
