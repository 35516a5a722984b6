/*
 * Mapping account response that carries a list of mapping tables as its body. The body can be set
 * either through the constructor or through the setter.
 */
package kd.ebg.aqap.common.entity.biz.acct;

import java.util.List;
import kd.ebg.egf.common.entity.base.EBResponse;

public class MappingAcctResponse extends EBResponse {
    private List<MappingTable> body;

    public MappingAcctResponse() {
    }

    public MappingAcctResponse(List<MappingTable> body) {
        this.body = body;
    }

    public List<MappingTable> getBody() {
        return body;
    }

    public void setBody(List<MappingTable> body) {
        this.body = body;
    }
}
