/*
 * Extends the shared bank response with three extra string values. They are kept in private fields
 * and exposed only through plain getters and setters, with no parsing or checks.
 */
package kd.ebg.aqap.banks.cmb.opa.service;

import kd.ebg.egf.common.framework.bank.info.BankResponse;

public class CMBEBBankResponse extends BankResponse {
    private String flowNum;
    private String reqSta;
    private String rtnFlg;

    public String getFlowNum() {
        return flowNum;
    }

    public void setFlowNum(String flowNum) {
        this.flowNum = flowNum;
    }

    public String getReqSta() {
        return reqSta;
    }

    public void setReqSta(String reqSta) {
        this.reqSta = reqSta;
    }

    public String getRtnFlg() {
        return rtnFlg;
    }

    public void setRtnFlg(String rtnFlg) {
        this.rtnFlg = rtnFlg;
    }
}
