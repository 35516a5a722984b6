/*
 * EBResponse carrying a BatchBalanceResponseBody plus its own extData string. That extData is
 * separate from the one in BatchBalanceRequestBody, and nothing here copies one into the other.
 */
package kd.ebg.aqap.common.entity.biz.balance;

import kd.ebg.egf.common.entity.base.EBResponse;

public class BatchBalanceResponse extends EBResponse {
    private BatchBalanceResponseBody body;
    private String extData;

    public BatchBalanceResponse() {
    }

    public BatchBalanceResponse(BatchBalanceResponseBody body) {
        this.body = body;
    }

    public BatchBalanceResponseBody getBody() {
        return body;
    }

    public void setBody(BatchBalanceResponseBody body) {
        this.body = body;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }
}
