package kd.ebg.aqap.common.entity.biz.listbank;

import kd.ebg.egf.common.entity.base.EBRequest;

/**
 * Request wrapper that adds a list-bank body to the inherited EBRequest fields. The body stays
 * null until setBody is called.
 */
public class ListBankRequest extends EBRequest {
    private ListBankRequestBody body;

    public ListBankRequestBody getBody() {
        return body;
    }

    public void setBody(ListBankRequestBody body) {
        this.body = body;
    }
}
