/*
 * Mutable holder for a detail sync span's start and end dates. The setters accept any value, so
 * nothing here enforces non-null dates or start before end.
 */
package kd.ebg.aqap.business.detail.utils;

import java.time.LocalDate;

/**
 * 明细同步时间段
 */
public class SyncPeriod {
    private LocalDate startDate;
    private LocalDate endDate;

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
