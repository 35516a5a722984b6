/*
 * Wraps the exifaze.withdraw CurrentAndFixedReqBody, not the same-named cancel or curandfixed
 * class, in an EBRequest.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw;

import kd.ebg.egf.common.entity.base.EBRequest;

public class CurrentAndFixedExRequest extends EBRequest {
    private CurrentAndFixedReqBody body;

    public CurrentAndFixedReqBody getBody() {
        return body;
    }

    public void setBody(CurrentAndFixedReqBody body) {
        this.body = body;
    }
}
