/*
 * Queries transaction details through a ModelRowMapper bound to DetailInfo. It also builds the
 * filter list that selects one account's details over a date range. The filter builder is public
 * and static, so other code can reuse exactly the same conditions.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.common.model.DetailInfo;

import org.springframework.stereotype.Component;

/**
 * 交易明细（实体 aqap_detail_info，列名为 DetailInfo 字段名的下划线形式）
 */
@Component
public class DetailInfoRepository {

    public static final String ENTITY_NAME = "aqap_detail_info";

    /**
     * Sorting by time, then serial number, then id gives a fixed order even when two details share
     * a time and a serial number.
     */
    public static final String ORDER = "trans_time, serial_no, id";

    private final ModelRowMapper<DetailInfo> mapper = new ModelRowMapper<>(DetailInfo.class, ENTITY_NAME);

    public List<DetailInfo> findByCustomIDAndAccNoAndCurrencyAndTransDateBetweenAndIsKeyRepeat(String customID, String accNo, String currency,
                                                                                             LocalDate startDate, LocalDate endDate, Integer isKeyRepeat) {
        // The filter list is converted to an array because the mapper's query takes varargs
        // filters.
        return mapper.query(ORDER, filters(customID, accNo, currency, startDate, endDate, isKeyRepeat).toArray(new QFilter[0]));
    }

    /** 账号在日期范围内的明细条件；币别、重复标记为 null 时不限 */
    public static List<QFilter> filters(String customID, String accNo, String currency, LocalDate startDate, LocalDate endDate, Integer isKeyRepeat) {
        List<QFilter> filters = new ArrayList<>(4);
        // Both date bounds are inclusive, so a startDate equal to endDate selects a single day.
        // customID and accNo are always part of the condition, with no null skipping.
        filters.add(QFilter.of("custom_id=? and acc_no=? and trans_date>=? and trans_date<=?", customID, accNo,
                ModelRowMapper.toDate(startDate), ModelRowMapper.toDate(endDate)));
        if (currency != null) {
            filters.add(new QFilter("currency", "=", currency));
        }
        if (isKeyRepeat != null) {
            filters.add(new QFilter("is_key_repeat", "=", isKeyRepeat));
        }
        return filters;
    }
}
