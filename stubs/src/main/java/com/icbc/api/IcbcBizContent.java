// Stand-in for the business content of ICBC's open-platform SDK requests (com.icbc.api): the fields every API's content
// opens with, its transaction code and the caller's date (yyyyMMdd) and time (HHmmssSSS).
package com.icbc.api;

public abstract class IcbcBizContent {

    private String transCode;
    private String tranDate;
    private String tranTime;

    public String getTransCode() { return transCode; }
    public void setTransCode(String transCode) { this.transCode = transCode; }
    public String getTranDate() { return tranDate; }
    public void setTranDate(String tranDate) { this.tranDate = tranDate; }
    public String getTranTime() { return tranTime; }
    public void setTranTime(String tranTime) { this.tranTime = tranTime; }
}
