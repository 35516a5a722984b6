package kd.ebg.aqap.common.entity.biz.listbank;

import kd.ebg.egf.common.entity.base.EBResponse;

/**
 * Response wrapper that joins the inherited EBResponse fields with a list-bank body. The
 * no-argument constructor leaves body null; the other stores the given body as is.
 */
public class ListBankResponse extends EBResponse {
    private ListBankResponseBody body;

    public ListBankResponse() {
    }

    public ListBankResponse(ListBankResponseBody body) {
        this.body = body;
    }

    public ListBankResponseBody getBody() {
        return body;
    }

    public void setBody(ListBankResponseBody body) {
        this.body = body;
    }
}
