/*
 * Spring bean that names the detail cache per tenant: the prefix eb_detailCache_, then the
 * record's custom ID, then a trailing underscore.
 */
package kd.ebg.aqap.business.detail.storage.impl;

import kd.ebg.aqap.common.model.DetailSyncRecord;

import org.springframework.stereotype.Component;

/**
 * 明细缓存名：按租户区分
 */
@Component
public class DetailCacheNameProvider {

    public String cacheName(DetailSyncRecord record) {
        return "eb_detailCache_" + record.getCustomID() + "_";
    }
}
