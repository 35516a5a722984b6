// Stand-in for the EBG framework's (kd.ebg.egf) base response: header plus the error, if any.
package kd.ebg.egf.common.entity.base;

import java.io.Serializable;

public class EBResponse implements Serializable {

    private EBHeader header;
    private EBException exception;

    public EBHeader getHeader() { return header; }
    public void setHeader(EBHeader header) { this.header = header; }
    public EBException getException() { return exception; }
    public void setException(EBException exception) { this.exception = exception; }
}
