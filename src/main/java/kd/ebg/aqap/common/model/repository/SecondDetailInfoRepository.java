/*
 * Saves detail rows from the second channel, tagging each with the pull day as an int in yyyyMMdd
 * form. It also checks for, or deletes, one bank login's rows for a pull day and a transaction
 * date range. The existence check and the delete share filter, so both select the same rows apart
 * from the accounts kept on delete.
 */
package kd.ebg.aqap.common.model.repository;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.model.DetailInfo;

import org.springframework.stereotype.Component;

/**
 * 第二通道拉取的历史交易明细（实体 aqap_second_detail_info：DetailInfo 各列，加 create_date 拉取日期 yyyyMMdd）
 */
@Component
public class SecondDetailInfoRepository {

    private final ModelRowMapper<DetailInfo> mapper = new ModelRowMapper<>(DetailInfo.class, "aqap_second_detail_info");

    public boolean exitsByBankLoginIdAndCreateDateAndTransDateBetween(String bankLoginId, int createDate, LocalDate startDate, LocalDate endDate) {
        return mapper.exists(filter(bankLoginId, createDate, startDate, endDate));
    }

    /** 删除当天该前置机在日期范围内拉取的明细，保留 accNos（本次拉取失败的账号）的 */
    public void deleteByBankLoginIdAndCreateDateAndAccNoNotIn(String bankLoginId, int createDate, LocalDate startDate, LocalDate endDate, List<String> accNos) {
        QFilter filter = filter(bankLoginId, createDate, startDate, endDate);
        // With no accounts to keep, every row the filter selects is deleted; an empty list adds no
        // not-in condition.
        if (accNos != null && !accNos.isEmpty()) {
            filter.and(new QFilter("acc_no", "not in", accNos));
        }
        DeleteServiceHelper.delete(mapper.getEntityName(), filter.toArray());
    }

    public void saveAll(List<DetailInfo> details) {
        // The yyyyMMdd digits are parsed to an int, so the stored create_date compares numerically
        // with the createDate passed to the filters.
        int createDate = Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        DynamicObject[] rows = new DynamicObject[details.size()];
        for (int i = 0; i < rows.length; i++) {
            // fill(null, ...) always makes a new row; no stored row is looked up, unlike
            // ModelRowMapper.save.
            rows[i] = mapper.fill(null, details.get(i));
            rows[i].set("create_date", createDate);
        }
        SaveServiceHelper.save(rows);
    }

    private static QFilter filter(String bankLoginId, int createDate, LocalDate startDate, LocalDate endDate) {
        // Both bounds are inclusive and are start-of-day Dates in the default zone, so the upper
        // bound is midnight at the start of endDate.
        return QFilter.of("bank_login_id=? and create_date=? and trans_date>=? and trans_date<=?", bankLoginId, createDate,
                ModelRowMapper.toDate(startDate), ModelRowMapper.toDate(endDate));
    }
}
