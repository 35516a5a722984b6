/*
 * Carries a bank detail request for one front-end machine that also lists several bank accounts to
 * sync together.
 */
package kd.ebg.aqap.business.detail.bank;

import java.util.List;

import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 二次明细同步请求：一个前置机下的多个账号
 */
public class SecondDetailRequest extends BankDetailRequest {
    private List<BankAcnt> bankAcnts;

    public List<BankAcnt> getBankAcnts() {
        return bankAcnts;
    }

    public void setBankAcnts(List<BankAcnt> bankAcnts) {
        this.bankAcnts = bankAcnts;
    }
}
