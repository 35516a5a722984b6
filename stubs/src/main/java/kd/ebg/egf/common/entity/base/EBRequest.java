// Stand-in for the EBG framework's (kd.ebg.egf) base request; subclasses add their own body.
package kd.ebg.egf.common.entity.base;

import java.io.Serializable;

public class EBRequest implements Serializable {

    private EBHeader header;

    public EBHeader getHeader() { return header; }
    public void setHeader(EBHeader header) { this.header = header; }

    public String getExtData() {
        return header == null ? null : header.getExtData();
    }
}
