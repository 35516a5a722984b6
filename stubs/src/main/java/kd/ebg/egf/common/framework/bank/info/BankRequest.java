// Stand-in for the EBG framework's (kd.ebg.egf) base of requests to a bank plug-in; subclasses add their own body.
package kd.ebg.egf.common.framework.bank.info;

import java.io.Serializable;

import kd.ebg.egf.common.model.bank.BankAcnt;

public class BankRequest implements Serializable {

    private BankHeader header;

    public BankHeader getHeader() { return header; }
    public void setHeader(BankHeader header) { this.header = header; }

    /** The account the request is for (the header's). */
    public BankAcnt getAcnt() {
        return header == null ? null : header.getAcnt();
    }
}
