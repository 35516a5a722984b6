/*
 * Plain holder of one account's statement download window. BalanceStatementMethod builds one per
 * account and passes the list to BalanceStatementTask.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import java.time.LocalDate;

/**
 * 账号在某币别下需下载活期对账单的时间段
 */
public class ReconciliationSyncPeriod {
    private String accNo;
    /** ISO币别 */
    private String currency;
    /**
     * BalanceStatementMethod sets start and end to the same date, the month returned by its month
     * check, so there a period spans a single month.
     */
    private LocalDate startDate;
    private LocalDate endDate;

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

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }
}
