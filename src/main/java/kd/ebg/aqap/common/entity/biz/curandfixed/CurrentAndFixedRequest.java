/*
 * Wraps the curandfixed batch body in an EBRequest and adds only a typed body field, which stays
 * null until setBody is called.
 */
package kd.ebg.aqap.common.entity.biz.curandfixed;

import kd.ebg.egf.common.entity.base.EBRequest;

public class CurrentAndFixedRequest extends EBRequest {
    private CurrentAndFixedReqBody body;

    public CurrentAndFixedReqBody getBody() {
        return body;
    }

    public void setBody(CurrentAndFixedReqBody body) {
        this.body = body;
    }
}
