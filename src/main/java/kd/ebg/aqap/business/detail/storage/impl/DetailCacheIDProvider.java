/*
 * Spring bean that derives a detail cache ID from a sync record as account_currency_date, with the
 * date written as yyyyMMdd digits and no separators.
 */
package kd.ebg.aqap.business.detail.storage.impl;

import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.common.model.DetailSyncRecord;

import org.springframework.stereotype.Component;

/**
 * 明细缓存ID：账号、币别、同步日期
 */
@Component
public class DetailCacheIDProvider {

    public String genID(DetailSyncRecord record) {
        return record.getAccNo() + "_" + record.getCurrency() + "_" + record.getSyncDate().format(DateTimeFormatter.BASIC_ISO_DATE);
    }
}
