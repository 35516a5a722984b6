/*
 * Mapping account request that adds a mapping body to the base EBRequest.
 */
package kd.ebg.aqap.common.entity.biz.acct;

import kd.ebg.egf.common.entity.base.EBRequest;

public class MappingAcctRequest extends EBRequest {
    private MappingAcctReqBody body;

    public MappingAcctReqBody getBody() {
        return body;
    }

    public void setBody(MappingAcctReqBody body) {
        this.body = body;
    }
}
