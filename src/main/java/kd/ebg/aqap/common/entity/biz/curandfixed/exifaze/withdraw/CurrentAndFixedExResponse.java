/*
 * Wraps the exifaze.withdraw response body in an EBResponse. The no-argument constructor leaves
 * body null, and the other constructor stores it as setBody does.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import kd.ebg.egf.common.entity.base.EBResponse;

public class CurrentAndFixedExResponse extends EBResponse {
    private CurrentAndFixedRespBody body;

    public CurrentAndFixedExResponse() {
    }

    public CurrentAndFixedExResponse(CurrentAndFixedRespBody body) {
        this.body = body;
    }

    public CurrentAndFixedRespBody getBody() {
        return body;
    }

    public void setBody(CurrentAndFixedRespBody body) {
        this.body = body;
    }
}
