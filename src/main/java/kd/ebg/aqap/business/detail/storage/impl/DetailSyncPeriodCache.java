/*
 * Keeps one string value per customer, account and sync period in Cosmic cache, under the same
 * prefix that DetailSyncService uses for its detail timestamps.
 */
package kd.ebg.aqap.business.detail.storage.impl;

import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.business.detail.storage.sync.SyncPeriod;
import kd.ebg.egf.common.cache.CosmicCache;

import org.springframework.stereotype.Component;

/**
 * 明细同步时间段缓存
 *
 */
@Component
public class DetailSyncPeriodCache {

    private static final String DETAIL_SYNC_RECORD = "detail.sync.record";

    public String putIfAbsent(String customID, String accNo, SyncPeriod period, String data) {
        String key = genKey(customID, accNo, period);
        // Writes only when the key is absent and passes back whatever CosmicCache.putIfAbsent
        // returns.
        return CosmicCache.putIfAbsent("eb_detailSysncPeroid_" + key, data);
    }

    public String get(String customID, String accNo, SyncPeriod period) {
        String key = genKey(customID, accNo, period);
        return CosmicCache.get("eb_detailSysncPeroid_" + key);
    }

    private String genKey(String customID, String accNo, SyncPeriod period) {
        StringBuilder sb = new StringBuilder();
        // The key has the form customID-accNo-start-end, with both dates as eight-digit basic ISO
        // dates, so the same account and range always map to one entry.
        sb.append(customID).append("-").append(accNo).append("-").
                append(period.getStartDate().format(DateTimeFormatter.BASIC_ISO_DATE)).
                append("-").
                append(period.getEndDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        return sb.toString();
    }

}
