/*
 * Reads and writes detail sync records through a ModelRowMapper bound to DetailSyncRecord. Finders
 * select one account's records for a single sync date or an inclusive date range, optionally
 * narrowed by currency, and the range finders sort by sync_date. One variant loads raw dynamic
 * objects with a fixed column list instead of mapped models. Both save methods go through the
 * mapper.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.common.model.DetailSyncRecord;

import org.springframework.stereotype.Component;

/**
 * 明细同步记录（实体 aqap_detail_sync_record；插入、修改时间列为 createtime、modifytime）
 */
@Component
public class DetailSyncRecordRepository {

    /**
     * The trailing pairs map insertTime to createtime and updateTime to modifytime. Without them
     * those two fields would not line up with the entity's timestamp columns.
     */
    private final ModelRowMapper<DetailSyncRecord> mapper = new ModelRowMapper<>(DetailSyncRecord.class,
            "aqap_detail_sync_record", "insertTime", "createtime", "updateTime", "modifytime");

    /**
     * The single-date finders pass no sort order, so the order of the result is not fixed.
     */
    public List<DetailSyncRecord> findByCustomIDAndAccNoAndSyncDate(String customID, String accNo, LocalDate syncDate) {
        return mapper.query(QFilter.of("custom_id=? and acc_no=? and sync_date=?", customID, accNo, ModelRowMapper.toDate(syncDate)));
    }

    public List<DetailSyncRecord> findByCustomIDAndAccNoAndCurrencyAndSyncDate(String customID, String accNo, String currency, LocalDate syncDate) {
        // Currency is always part of this condition. A null currency is passed as a parameter
        // value rather than dropping the condition.
        return mapper.query(QFilter.of("custom_id=? and acc_no=? and currency=? and sync_date=?", customID, accNo, currency,
                ModelRowMapper.toDate(syncDate)));
    }

    public List<DetailSyncRecord> findByCustomIDAndAccNoAndSyncDateBetween(String customID, String accNo, LocalDate startDate, LocalDate endDate) {
        return mapper.query("sync_date", between(customID, accNo, startDate, endDate));
    }

    public List<DetailSyncRecord> findByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(String customID, String accNo, String currency,
                                                                                    LocalDate startDate, LocalDate endDate) {
        return mapper.query("sync_date", between(customID, accNo, startDate, endDate), new QFilter("currency", "=", currency));
    }

    /**
     * Loads only the listed columns, sorted by sync_date, and returns the entity's dynamic objects
     * instead of DetailSyncRecord models. A column added to the entity must be added to this list
     * to be present on the loaded objects.
     */
    public DynamicObject[] loadByCustomIDAndAccNoAndCurrencyAndSyncDateBetween(String customID, String accNo, String currency,
                                                                             LocalDate startDate, LocalDate endDate) {
        return BusinessDataServiceHelper.load(mapper.getEntityName(), "id,createtime,modifytime,acc_no,custom_id,sync_date,detail_count,bank_name,enable,currency,"
                        + "is_completed,compensation_detail,compensation_count,sync_count",
                new QFilter[]{between(customID, accNo, startDate, endDate), new QFilter("currency", "=", currency)}, "sync_date");
    }

    /**
     * Shared by all three range methods, so they agree on an inclusive range. A startDate later
     * than endDate matches nothing.
     */
    private static QFilter between(String customID, String accNo, LocalDate startDate, LocalDate endDate) {
        return QFilter.of("custom_id=? and acc_no=? and sync_date>=? and sync_date<=?", customID, accNo,
                ModelRowMapper.toDate(startDate), ModelRowMapper.toDate(endDate));
    }

    /**
     * Wraps the single record in a one-element list, so save and saveAll go through the same
     * mapper call.
     */
    public void save(DetailSyncRecord record) {
        mapper.save(Collections.singletonList(record));
    }

    public void saveAll(List<DetailSyncRecord> records) {
        mapper.save(records);
    }
}
