// Stand-in for the EBG framework's (kd.ebg.egf) base of a bank plug-in's answer; subclasses add their own body.
package kd.ebg.egf.common.framework.bank.info;

import java.io.Serializable;

public class EBBankResponse implements Serializable {

    private BankHeader header;
    private String extData;

    public BankHeader getHeader() { return header; }
    public void setHeader(BankHeader header) { this.header = header; }
    public String getExtData() { return extData; }
    public void setExtData(String extData) { this.extData = extData; }
}
