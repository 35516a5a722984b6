/*
 * Bank-side request for one account's current-account statements over a month range. The currency
 * and the start and end months are added to the shared request header as plain strings, and
 * nothing here parses or checks them.
 */
package kd.ebg.aqap.business.balancereconciliation.bank;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

public class BankBalanceStatementRequest extends BankRequest {
    private String accNo;
    /** 银行币别 */
    private String currency;
    /** 开始月份 yyyyMM */
    private String startMonth;
    /** 结束月份 yyyyMM */
    private String endMonth;

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(String startMonth) {
        this.startMonth = startMonth;
    }

    public String getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(String endMonth) {
        this.endMonth = endMonth;
    }
}
