/*
 * Quick date-range filter options, each computing a half-open [start, end) range of whole days
 * from the current date every time it is asked. Callers look an option up by its id,
 * case-insensitively, and read start and end as text with the time fixed at midnight.
 */
package kd.ebg.aqap.formplugin.plugin.baseplugin;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.Supplier;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.bos.dataentity.resource.ResManager;

/**
 * 日期过滤的快捷选项：[开始, 结束) 日期范围，按当天计算，格式 yyyy-MM-dd HH:mm:ss（结束日期不含）
 */
public enum CompareEnum {
    TODAY("today", () -> LocalDate.now(), () -> LocalDate.now().plusDays(1)),
    YESTERDAY("yesterday", () -> LocalDate.now().minusDays(1), () -> LocalDate.now()),
    /**
     * with(MONDAY) stays inside the current Monday-to-Sunday week, so on a Sunday it returns the
     * Monday six days earlier, and the end is seven days after that Monday.
     */
    THIS_WEEK("thisweek", () -> LocalDate.now().with(DayOfWeek.MONDAY), () -> LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(1)),
    LAST_WEEK("lastweek", () -> LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1), () -> LocalDate.now().with(DayOfWeek.MONDAY)),
    /**
     * Seven days including today: today minus 6 up to the start of tomorrow.
     */
    LAST_SEVEN_DAYS("last7days", () -> LocalDate.now().minusDays(6), () -> LocalDate.now().plusDays(1)),
    THIS_MONTH("thismonth", () -> LocalDate.now().withDayOfMonth(1), () -> LocalDate.now().withDayOfMonth(1).plusMonths(1)),
    LAST_MONTH("lastmonth", () -> LocalDate.now().withDayOfMonth(1).minusMonths(1), () -> LocalDate.now().withDayOfMonth(1)),
    /**
     * Thirty days including today: today minus 29 up to the start of tomorrow.
     */
    LAST_THIRTY_DAYS("last30days", () -> LocalDate.now().minusDays(29), () -> LocalDate.now().plusDays(1));

    /**
     * The time part is literal text, not pattern letters, so every output ends in 00:00:00; a
     * LocalDate has no time fields, so HH here would make format throw.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd 00:00:00");

    private final String id;
    private final Supplier<LocalDate> start;
    private final Supplier<LocalDate> end;

    CompareEnum(String id, Supplier<LocalDate> start, Supplier<LocalDate> end) {
        this.id = id;
        this.start = start;
        this.end = end;
    }

    public String getId() {
        return id;
    }

    /**
     * Each call reads the clock again, so calls on either side of midnight can give ranges from
     * different days.
     */
    public String getStartDate() {
        return start.get().format(FORMAT);
    }

    public String getEndDate() {
        return end.get().format(FORMAT);
    }

    /**
     * Linear case-insensitive scan; a null id matches nothing, and any id without a match throws a
     * service exception naming it.
     */
    public static CompareEnum getCompareEnumByID(String id) {
        for (CompareEnum value : values()) {
            if (value.id.equalsIgnoreCase(id)) {
                return value;
            }
        }
        throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的日期范围：%s", "CompareEnum_0", "ebg-aqap-formplugin"), id));
    }
}
