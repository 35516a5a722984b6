/*
 * Maps BalanceReconciliationRecord objects to and from the aqap_balance_rec_record entity, which
 * holds an enable flag and a sync count for each account, currency and sync_date. Writes pass each
 * record through transDynamicObject, which fills a new or loaded DynamicObject via
 * setDynamicParamater before SaveServiceHelper stores the batch. The single query converts rows
 * back with transBalanceReconciliationRecord.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.common.model.BalanceReconciliationRecord;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

/**
 * 余额调节查询记录仓库.
 */
@Component
public class BalanceReconciliationRecordRepository {

    /**
     * Entity key shared by every load, query, save and new-object call in this class.
     */
    private String ENTITY_NAME = "aqap_balance_rec_record";

    /**
     * Columns fetched by the query. transBalanceReconciliationRecord reads each one of them, so
     * the list and that method must change together.
     */
    private static String SELECT_PROPERTIES = "id,acc_no,currency,sync_date,custom_id,enable,sync_count,createtime,modifytime";

    /**
     * 保存多条数据.
     *
     * @param details
     */
    public void saveAll(List<BalanceReconciliationRecord> details) {
        // A null or empty list saves nothing. Otherwise every record becomes a new object, and all
        // are saved in one call.
        if (CollectionUtils.isNotEmpty(details)) {
            DynamicObject[] dynamicObjects = new DynamicObject[details.size()];

            for (int i = 0; i < details.size(); i++) {
                dynamicObjects[i] = this.transDynamicObject(null, details.get(i));
            }

            SaveServiceHelper.save(dynamicObjects);
        }
    }

    /**
     * 保存及修改多条数据.
     *
     * @param insertDetails
     * @param updateDetails
     */
    public void saveOrUpdateAll(List<BalanceReconciliationRecord> insertDetails, List<BalanceReconciliationRecord> updateDetails) {
        // Inserts and updates are saved in two separate calls, inserts first; an empty or null
        // list on either side skips its call.
        if (CollectionUtils.isNotEmpty(insertDetails)) {
            DynamicObject[] dynamicObjects = new DynamicObject[insertDetails.size()];

            for (int i = 0; i < insertDetails.size(); i++) {
                dynamicObjects[i] = this.transDynamicObject(null, insertDetails.get(i));
            }

            SaveServiceHelper.save(dynamicObjects);
        }

        if (CollectionUtils.isNotEmpty(updateDetails)) {
            DynamicObject[] dynamicObjects = new DynamicObject[updateDetails.size()];

            for (int i = 0; i < updateDetails.size(); i++) {
                // Each update loads its stored row by primary key, the record's id, one row at a
                // time, so columns not mapped in transDynamicObject keep their values. A null
                // result makes transDynamicObject build a new object instead.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(updateDetails.get(i).getId(), ENTITY_NAME);
                dynamicObjects[i] = this.transDynamicObject(dynamicObject, updateDetails.get(i));
            }

            SaveServiceHelper.save(dynamicObjects);
        }
    }

    /**
     * 通过日期和账号、币种以及月份查询.
     *
     * @param accNo
     * @param currency
     * @param startDate
     * @param endDate
     * @return
     */
    public List<BalanceReconciliationRecord> findByAccNoAndCurrencyAndMonthBetween(String accNo, String currency,
                                                                                   LocalDate startDate, LocalDate endDate) {
        List<BalanceReconciliationRecord> records = new ArrayList<>(1);
        // Inclusive sync_date range with exact account and currency match. The list is created up
        // front, so no matches gives an empty list.
        QFilter filter = QFilter.of("acc_no=? and currency=? and sync_date>=? and sync_date<=?", accNo, currency
                , startDate, endDate);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME,
                SELECT_PROPERTIES, filter.toArray());

        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (int i = 0; i < dynamicObjects.size(); i++) {
                records.add(this.transBalanceReconciliationRecord(dynamicObjects.get(i)));
            }
        }

        return records;
    }

    /**
     * 转换动态对象.
     *
     * @param dynamicObject
     * @param record
     * @return
     */
    private DynamicObject transDynamicObject(DynamicObject dynamicObject, BalanceReconciliationRecord record) {
        // Null means a new object is built. Otherwise the loaded row is overwritten, and columns
        // not set below stay as stored.
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        }

        if (StringUtils.isNotEmpty(record.getId())) {
            this.setDynamicParamater(dynamicObject, "id", record.getId());
        }

        this.setDynamicParamater(dynamicObject, "acc_no", record.getAccNo());
        this.setDynamicParamater(dynamicObject, "custom_id", record.getCustomID());
        this.setDynamicParamater(dynamicObject, "enable", record.getEnable());
        this.setDynamicParamater(dynamicObject, "sync_count", record.getSyncCount());
        this.setDynamicParamater(dynamicObject, "currency", record.getCurrency());

        // createtime keeps the record's insert time if it has one, otherwise it takes the current
        // system-zone time; modifytime is always now.
        if (record.getInsertTime() == null) {
            Date insertTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());

            this.setDynamicParamater(dynamicObject, "createtime", insertTime);
        } else {

            this.setDynamicParamater(dynamicObject, "createtime", LocalDateUtil.localDateTime2Date(record.getInsertTime()));
        }

        this.setDynamicParamater(dynamicObject, "modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        // Unlike the other fields, sync_date is set directly rather than through
        // setDynamicParamater, and it is written whatever getSyncDate returns.
        dynamicObject.set("sync_date", LocalDateUtil.localDate2Date(record.getSyncDate()));

        return dynamicObject;
    }

    /**
     * 动态设置参数.
     *
     * @param dynamicObject
     * @param key
     * @param value
     */
    public void setDynamicParamater(DynamicObject dynamicObject, String key, Object value) {
        // An empty String is stored as a single space, so "" becomes " ". All other values,
        // including null, are passed to set unchanged.
        if (value instanceof String) {
            if (StringUtils.isEmpty((String) value)) {
                value = " ";
            }
        } else if (value instanceof Integer) {
            if (value == null) {
                value = 0;
            }
        }

        dynamicObject.set(key, value);
    }

    /**
     * DynamicObject转换.
     *
     * @param dynamicObject
     * @return
     */
    private BalanceReconciliationRecord transBalanceReconciliationRecord(DynamicObject dynamicObject) {
        // Rebuilds a record from a query row. createtime and modifytime are parsed from their
        // string form, sync_date is read as a Date, and enable and sync_count are read as ints.
        BalanceReconciliationRecord result = new BalanceReconciliationRecord();

        result.setId(dynamicObject.getString("id"));
        result.setAccNo(dynamicObject.getString("acc_no"));
        result.setCustomID(dynamicObject.getString("custom_id"));
        // createtime
        LocalDateTime insertTime = DTFactoryUtil.parseDateTime(dynamicObject.getString("createtime"));
        result.setInsertTime(insertTime);
        // modifytime
        LocalDateTime updateTime = DTFactoryUtil.parseDateTime(dynamicObject.getString("modifytime"));
        result.setUpdateTime(updateTime);

        LocalDate syncDate = LocalDateUtil.date2LocalDate(dynamicObject.getDate("sync_date"));
        result.setSyncDate(syncDate);
        result.setEnable(dynamicObject.getInt("enable"));
        result.setSyncCount(dynamicObject.getInt("sync_count"));
        result.setCurrency(dynamicObject.getString("currency"));

        return result;
    }

}
