/*
 * Writes one log row per bank detail query, recording the account, date range, query type and
 * elapsed milliseconds, with the current time as createtime.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.springframework.stereotype.Component;

/**
 * 查询银行明细的耗时日志（实体 aqap_sync_detail_log：bank_acnt 账号, acc_no, custom_id, start_date, end_date,
 * type（SyncDetailTypeEnum）, take_up_time 毫秒, createtime）
 */
@Component
public class SyncDetailRepository {

    public void save(DynamicObject acnt, String customID, LocalDate startDate, LocalDate endDate, int type, long takeUpTime) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_sync_detail_log");
        row.set("bank_acnt", acnt);
        // acc_no is copied from the account's number property; a null account leaves both
        // bank_acnt and acc_no null.
        row.set("acc_no", acnt == null ? null : acnt.getString("number"));
        row.set("custom_id", customID);
        // startDate and endDate must be non-null, because toDate calls methods on them; they are
        // stored as start-of-day Dates in the default zone.
        row.set("start_date", ModelRowMapper.toDate(startDate));
        row.set("end_date", ModelRowMapper.toDate(endDate));
        row.set("type", type);
        row.set("take_up_time", takeUpTime);
        row.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
