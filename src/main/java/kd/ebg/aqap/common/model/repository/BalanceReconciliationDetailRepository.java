/*
 * Maps BalanceReconciliationDetail objects to and from rows of the aqap_balance_rec_detail entity
 * through the platform ORM helpers. Writes pass each detail through transDynamicObject, which
 * copies its fields onto a new or loaded DynamicObject via setDynamicParamater before
 * SaveServiceHelper stores the batch. Reads build QFilters on account, currency, handle status and
 * the sync_date column, fetch the columns named in SELECT_PROPERTIES, and convert each row back
 * with transBalanceReconciliationDetail. updateStatus differs from the other writes: it changes
 * only the status columns and modifytime of one existing row.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.utils.DTFactoryUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.stereotype.Component;

/**
 * 余额调节流水明细表仓库.
 */
@Component
public class BalanceReconciliationDetailRepository {

    /**
     * Entity key shared by every load, query, save and new-object call in this class.
     */
    private String ENTITY_NAME = "aqap_balance_rec_detail";

    /**
     * Columns fetched by every query and by the load in updateAll. Query rows carry only these
     * columns, so a field read in transBalanceReconciliationDetail has to be listed here as well.
     */
    private static String SELECT_PROPERTIES = "id,bank_version_ids,bank_login_ids," +
            "acc_no,currency,balance,statement_no,handle_num,query_num,version,"
            + "sync_date,month,custom_id,submit_success_time,check_status,"
            + "handle_status,status_id,status,status_name,bank_status,bank_status_msg,"
            + "flag,file_path,reversed_biz_field,reversed_sys_field,operator,reason,back_status,"
            + "createtime,modifytime,reserved1,reserved2,reserved3";


    /**
     * 根据ID修改状态.
     *
     * @param id
     * @param statusId
     * @param status
     * @param statusName
     * @return
     */
    public boolean updateStatus(String id, Integer statusId, String status, String statusName) {
        QFilter filter = QFilter.of("id=?", id);

        // Loads the existing row matched by id. Only modifytime and the three status columns are
        // changed on it before it is saved back.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(ENTITY_NAME, filter.toArray());
        // With no matching row, nothing is written, and false tells the caller the status was not
        // updated.
        if (dynamicObject == null) {
            return false;
        }

        // 刷新最后更新时间
        dynamicObject.set("modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        dynamicObject.set("status_id", statusId);
        dynamicObject.set("status", status);
        dynamicObject.set("status_name", statusName);
        // The row is saved as a one-element batch, and true is returned once the save call
        // completes.
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});

        return true;
    }

    /**
     * 保存多条数据.
     *
     * @param details
     */
    public void saveAll(List<BalanceReconciliationDetail> details) {
        // A null or empty list saves nothing. Otherwise each detail is mapped onto a newly created
        // object, with any id on the detail copied onto it, and all are saved in a single call.
        if (CollectionUtils.isNotEmpty(details)) {
            DynamicObject[] dynamicObjects = new DynamicObject[details.size()];

            for (int i = 0; i < details.size(); i++) {
                dynamicObjects[i] = this.transDynamicObject(null, details.get(i));
            }

            SaveServiceHelper.save(dynamicObjects);
        }
    }

    /**
     * 修改多条数据.
     *
     * @param details
     */
    public void updateAll(List<BalanceReconciliationDetail> details) {
        // Details with an id are matched against stored rows, and details without one are always
        // built as new objects; everything is saved together at the end. Example: details with ids
        // "5", "7" and one blank id, where only row 5 is stored, give an update of 5 built on the
        // loaded row, a new object carrying id 7, and a plain new object.
        if (CollectionUtils.isNotEmpty(details)) {
            List<DynamicObject> dynamicObjects = new ArrayList(1);
            List<Long> ids = new ArrayList<>(1);
            Map<Long, BalanceReconciliationDetail> idDetailMap = new HashMap<>(1);

            for (int i = 0; i < details.size(); i++) {
                // 修改
                if (StringUtils.isNotEmpty(details.get(i).getId())) {
                    // A non-numeric id makes Long.parseLong throw NumberFormatException before
                    // anything is saved. If two details share an id, the map keeps the later one,
                    // so only that detail is written for the id.
                    Long id = Long.parseLong(details.get(i).getId());

                    ids.add(id);
                    idDetailMap.put(id, details.get(i));
                }
                // 新增
                else {
                    dynamicObjects.add(this.transDynamicObject(null, details.get(i)));
                }
            }

            // 修改的数据需要判断一下ID是否存在，不存在作为新增保存；存在作为修改保存
            if (CollectionUtils.isNotEmpty(ids)) {
                // A single query loads all candidate rows with the SELECT_PROPERTIES columns. Each
                // update therefore starts from the stored values, and columns not set by
                // transDynamicObject keep them.
                DynamicObject[] dynamicObjects1 = BusinessDataServiceHelper.load(ENTITY_NAME, SELECT_PROPERTIES, new QFilter[]{
                        new QFilter("id", "in", ids)
                });

                // 更新
                for (DynamicObject dynamicObject : dynamicObjects1) {
                    BalanceReconciliationDetail detail = idDetailMap.get(dynamicObject.getLong("id"));

                    if (detail != null) {
                        dynamicObjects.add(this.transDynamicObject(dynamicObject, detail));
                        // Removing the matched id is what keeps this detail out of the insert loop
                        // below, so it is not written a second time as a new object.
                        idDetailMap.remove(dynamicObject.getLong("id"));
                    }
                }

                // 新增
                if (idDetailMap.size() > 0) {
                    Iterator it = idDetailMap.entrySet().iterator();

                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        BalanceReconciliationDetail detail = (BalanceReconciliationDetail) entry.getValue();

                        // transDynamicObject still copies the detail's id onto the new object, so
                        // the inserted row carries the id the caller supplied.
                        dynamicObjects.add(this.transDynamicObject(null, detail));
                    }
                }
            }

            // Updates and inserts reach the platform together in one save call.
            SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[dynamicObjects.size()]));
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
    public List<BalanceReconciliationDetail> findByAccNoAndCurrencyAndMonthBetween(String accNo, String currency,
                                                                                   LocalDate startDate, LocalDate endDate) {
        List<BalanceReconciliationDetail> records = new ArrayList<>(1);
        // Both sync_date bounds are inclusive; account and currency must match exactly.
        QFilter filter = QFilter.of("acc_no=? and currency=? and sync_date>=? and sync_date<=?", accNo, currency
                , startDate, endDate);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME,
                SELECT_PROPERTIES, filter.toArray());

        // The list is created up front, so an empty or null query result yields an empty list
        // rather than null.
        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (int i = 0; i < dynamicObjects.size(); i++) {
                records.add(this.transBalanceReconciliationDetail(dynamicObjects.get(i)));
            }
        }

        return records;
    }

    /**
     * 查询币种，月份和所有银行账户.
     *
     * @param currency
     * @param month
     * @param accNos
     * @return
     */
    public List<BalanceReconciliationDetail> findByCurrencyAndMonthAndAccNos(String currency, LocalDate month, List<String> accNos) {
        List<BalanceReconciliationDetail> records = new ArrayList<>(1);
        QFilter[] filters = new QFilter[2];

        // sync_date is compared for equality. month must therefore be the same date that
        // transDynamicObject stored when it parsed the row's month string.
        filters[0] = QFilter.of("currency=? and sync_date=?", currency, month);
        // Restricts rows to the given accounts; a returned row satisfies both filters.
        filters[1] = new QFilter("acc_no", "in", accNos);

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME,
                SELECT_PROPERTIES, filters);

        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (int i = 0; i < dynamicObjects.size(); i++) {
                records.add(this.transBalanceReconciliationDetail(dynamicObjects.get(i)));
            }
        }

        return records;
    }

    /**
     * 通过币种以及月份区间和账号列表查询.
     *
     * @param currency
     * @param startMonth
     * @param endMonth
     * @param accNos
     * @return
     */
    public List<BalanceReconciliationDetail> findByCurrencyAndMonthBetweenAndAccNosIn(String currency, LocalDate startMonth,
                                                                                      LocalDate endMonth, List<String> accNos) {
        List<BalanceReconciliationDetail> records = new ArrayList<>(1);
        QFilter[] filters = new QFilter[2];

        // The month range is inclusive at both ends and is compared against sync_date, the parsed
        // form of the month column.
        filters[0] = QFilter.of("currency=? and sync_date>=? and sync_date<=?", currency, startMonth, endMonth);
        filters[1] = new QFilter("acc_no", "in", accNos);

        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME,
                SELECT_PROPERTIES, filters);

        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (int i = 0; i < dynamicObjects.size(); i++) {
                records.add(this.transBalanceReconciliationDetail(dynamicObjects.get(i)));
            }
        }

        return records;
    }

    /**
     * 通过账号、币种以及月份查询.
     *
     * @param accNo
     * @param currency
     * @param month
     * @return
     */
    public List<BalanceReconciliationDetail> findByAccNoAndCurrencyAndMonth(String accNo, String currency,
                                                                            LocalDate month) {
        List<BalanceReconciliationDetail> records = new ArrayList<>(1);
        // Exact match on sync_date, as in findByCurrencyAndMonthAndAccNos, but for a single
        // account.
        QFilter filter = QFilter.of("acc_no=? and currency=? and sync_date=?", accNo, currency
                , month);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME,
                SELECT_PROPERTIES, filter.toArray());

        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (int i = 0; i < dynamicObjects.size(); i++) {
                records.add(this.transBalanceReconciliationDetail(dynamicObjects.get(i)));
            }
        }

        return records;
    }

    /**
     * 银行账号，币种，状态，月份查询数据
     *
     * @param accNo
     * @param currency
     * @param handleStatus
     * @param startDate
     * @param endDate
     * @return
     */
    public List<BalanceReconciliationDetail> findByAccNoAndCurrencyAndAndHandleStatusMonthBetween(String accNo, String currency, String handleStatus,
                                                                                                  LocalDate startDate, LocalDate endDate) {
        List<BalanceReconciliationDetail> records = new ArrayList<>(1);
        // Adds an exact handle_status match to the inclusive sync_date range used by
        // findByAccNoAndCurrencyAndMonthBetween.
        QFilter filter = QFilter.of("acc_no=? and currency=? and handle_status=? and sync_date>=? and sync_date<=?", accNo, currency
                , handleStatus, startDate, endDate);
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(ENTITY_NAME,
                SELECT_PROPERTIES, filter.toArray());

        if (dynamicObjects != null && dynamicObjects.size() > 0) {
            for (int i = 0; i < dynamicObjects.size(); i++) {
                records.add(this.transBalanceReconciliationDetail(dynamicObjects.get(i)));
            }
        }

        return records;
    }

    /**
     * 动态设置参数.
     *
     * @param dynamicObject
     * @param key
     * @param value
     */
    public void setDynamicParamater(DynamicObject dynamicObject, String key, Object value) {
        // An empty String is written as a single space, so "" becomes " ". All other values,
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
     * 转换动态对象.
     *
     * @param dynamicObject
     * @param detail
     * @return
     */
    private DynamicObject transDynamicObject(DynamicObject dynamicObject, BalanceReconciliationDetail detail) {
        // Null means a new object is built. Otherwise the loaded row is overwritten field by
        // field, and any column not set below keeps its stored value.
        if (dynamicObject == null) {
            dynamicObject = BusinessDataServiceHelper.newDynamicObject(ENTITY_NAME);
        }

        // The id is copied only when the detail has one; a blank id leaves the object's own id as
        // it is.
        if (StringUtils.isNotEmpty(detail.getId())) {
            this.setDynamicParamater(dynamicObject, "id", detail.getId());
        }

        this.setDynamicParamater(dynamicObject, "acc_no", detail.getAccNo());
        this.setDynamicParamater(dynamicObject, "bank_version_ids", detail.getBankVersionID());
        this.setDynamicParamater(dynamicObject, "bank_login_ids", detail.getBankLoginID());
        this.setDynamicParamater(dynamicObject, "custom_id", detail.getCustomID());

        // createtime keeps the detail's insert time if it has one, otherwise it takes the current
        // system-zone time. modifytime below is always set to now.
        if (detail.getInsertTime() == null) {
            Date insertTime = Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant());

            this.setDynamicParamater(dynamicObject, "createtime", insertTime);
        } else {
            this.setDynamicParamater(dynamicObject, "createtime", LocalDateUtil.localDateTime2Date(detail.getInsertTime()));
        }

        this.setDynamicParamater(dynamicObject, "modifytime", Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()));
        this.setDynamicParamater(dynamicObject, "month", detail.getMonth());

        // sync_date is what the find methods filter on, and it is derived here from the month
        // string via LocalDateUtil.parserMonth. A blank month leaves sync_date as it was, while
        // month itself is stored as a single space.
        if (StringUtils.isNotEmpty(detail.getMonth())) {
            this.setDynamicParamater(dynamicObject, "sync_date",
                    LocalDateUtil.localDate2Date(LocalDateUtil.parserMonth(detail.getMonth())));
        }

        this.setDynamicParamater(dynamicObject, "currency", detail.getCurrency());
        this.setDynamicParamater(dynamicObject, "balance", detail.getBalance());
        this.setDynamicParamater(dynamicObject, "statement_no", detail.getStatementNo());
        // Written only when known, so a null submit time leaves any stored value on a loaded row
        // unchanged.
        if (detail.getSubmitSuccessTime() != null) {
            this.setDynamicParamater(dynamicObject, "submit_success_time",
                    Date.from(detail.getSubmitSuccessTime().atZone(ZoneId.systemDefault()).toInstant()));
        }
        this.setDynamicParamater(dynamicObject, "check_status", detail.getCheckStatus());
        this.setDynamicParamater(dynamicObject, "handle_status", detail.getHandleStatus());
        this.setDynamicParamater(dynamicObject, "status_id", detail.getStatusId());
        this.setDynamicParamater(dynamicObject, "status", detail.getStatus());
        this.setDynamicParamater(dynamicObject, "status_name", detail.getStatusName());
        this.setDynamicParamater(dynamicObject, "bank_status", detail.getBankStatus());
        this.setDynamicParamater(dynamicObject, "bank_status_msg", detail.getBankStatusMsg());
        this.setDynamicParamater(dynamicObject, "flag", detail.getFlag());
        this.setDynamicParamater(dynamicObject, "file_path", detail.getFilePath());
        this.setDynamicParamater(dynamicObject, "reserved1", detail.getReserved1());
        this.setDynamicParamater(dynamicObject, "reserved2", detail.getReserved2());
        this.setDynamicParamater(dynamicObject, "reserved3", detail.getReserved3());
        this.setDynamicParamater(dynamicObject, "reversed_biz_field", detail.getReversedBizField());
        this.setDynamicParamater(dynamicObject, "reversed_sys_field", detail.getReversedSysField());
        this.setDynamicParamater(dynamicObject, "version", detail.getVersion());
        this.setDynamicParamater(dynamicObject, "handle_num", detail.getHandleNum());
        this.setDynamicParamater(dynamicObject, "query_num", detail.getQueryNum());
        this.setDynamicParamater(dynamicObject, "operator", detail.getOperator());
        this.setDynamicParamater(dynamicObject, "reason", detail.getReason());
        this.setDynamicParamater(dynamicObject, "back_status", detail.getBackStatus());

        return dynamicObject;
    }

    /**
     * 将DynamicObject转成对象.
     *
     * @param dynamicObject
     * @return
     */
    private BalanceReconciliationDetail transBalanceReconciliationDetail(DynamicObject dynamicObject) {
        // Rebuilds a detail from a query row. createtime and modifytime are read as strings and
        // parsed by DTFactoryUtil.parseDateTime, while sync_date is read as a Date and converted
        // to LocalDate.
        BalanceReconciliationDetail result = new BalanceReconciliationDetail();

        result.setId(dynamicObject.getString("id"));
        result.setAccNo(dynamicObject.getString("acc_no"));
        result.setBankVersionID(dynamicObject.getString("bank_version_ids"));
        result.setBankLoginID(dynamicObject.getString("bank_login_ids"));
        result.setCustomID(dynamicObject.getString("custom_id"));
        // createtime
        LocalDateTime insertTime = DTFactoryUtil.parseDateTime(dynamicObject.getString("createtime"));
        result.setInsertTime(insertTime);
        // modifytime
        LocalDateTime updateTime = DTFactoryUtil.parseDateTime(dynamicObject.getString("modifytime"));
        result.setUpdateTime(updateTime);

        LocalDate syncDate = LocalDateUtil.date2LocalDate(dynamicObject.getDate("sync_date"));
        result.setSyncDate(syncDate);
        result.setMonth(dynamicObject.getString("month"));
        result.setCurrency(dynamicObject.getString("currency"));
        result.setBalance(dynamicObject.getString("balance"));
        result.setStatementNo(dynamicObject.getString("statement_no"));

        String submitSuccessTimeStr = dynamicObject.getString("submit_success_time");

        // A blank submit time maps straight to null and is not passed to the parser.
        if (StringUtils.isNotEmpty(submitSuccessTimeStr)) {
            result.setSubmitSuccessTime(DTFactoryUtil.parseDateTime(submitSuccessTimeStr));
        } else {
            result.setSubmitSuccessTime(null);
        }

        result.setCheckStatus(dynamicObject.getString("check_status"));
        result.setHandleStatus(dynamicObject.getString("handle_status"));
        // Status id, version and the two counters are read with getInt; the remaining fields are
        // read as strings.
        result.setStatusId(dynamicObject.getInt("status_id"));
        result.setStatus(dynamicObject.getString("status"));
        result.setStatusName(dynamicObject.getString("status_name"));
        result.setBankStatus(dynamicObject.getString("bank_status"));
        result.setBankStatusMsg(dynamicObject.getString("bank_status_msg"));
        result.setFlag(dynamicObject.getString("flag"));
        result.setFilePath(dynamicObject.getString("file_path"));
        result.setReserved1(dynamicObject.getString("reserved1"));
        result.setReserved2(dynamicObject.getString("reserved2"));
        result.setReserved3(dynamicObject.getString("reserved3"));
        result.setReversedBizField(dynamicObject.getString("reversed_biz_field"));
        result.setReversedSysField(dynamicObject.getString("reversed_sys_field"));
        result.setVersion(dynamicObject.getInt("version"));
        result.setHandleNum(dynamicObject.getInt("handle_num"));
        result.setQueryNum(dynamicObject.getInt("query_num"));
        result.setOperator(dynamicObject.getString("operator"));
        result.setReason(dynamicObject.getString("reason"));
        result.setBackStatus(dynamicObject.getString("back_status"));

        return result;
    }

}
