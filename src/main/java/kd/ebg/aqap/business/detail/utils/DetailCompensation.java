/*
 * Immutable value pairing an account with the start and end dates of a span whose details must be
 * synced again. The constructor stores its arguments unchecked, so null or reversed dates pass
 * through as given.
 */
package kd.ebg.aqap.business.detail.utils;

import java.time.LocalDate;

import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 明细补偿：账号需要重新同步的时间段
 */
public class DetailCompensation {
    private final BankAcnt bankAcnt;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public DetailCompensation(BankAcnt bankAcnt, LocalDate startDate, LocalDate endDate) {
        this.bankAcnt = bankAcnt;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public BankAcnt getBankAcnt() {
        return bankAcnt;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }
}
