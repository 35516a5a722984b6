/*
 * Stores lists of DetailInfo in Cosmic cache as JSON strings, one list per cache name plus id, and
 * also stores timestamps as plain strings. The record-based overloads derive the name and id from
 * the two providers and then call the string overloads, so both paths reach the same entries.
 */
package kd.ebg.aqap.business.detail.storage.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.model.DetailSyncRecord;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DetailCache {

    @Autowired
    private DetailCacheNameProvider nameProvider;

    @Autowired
    private DetailCacheIDProvider idProvider;

    public void put(DetailSyncRecord record, List<DetailInfo> details) {

        put(nameProvider.cacheName(record), idProvider.genID(record), details);
    }

    public List<DetailInfo> get(DetailSyncRecord record) {
        return get(nameProvider.cacheName(record), idProvider.genID(record));
    }

    public void put(String cacheName, String id, List<DetailInfo> details) {
        // 没有明细时写入空列表
        if (CollectionUtil.isEmpty(details)) {
            CosmicCache.addList(cacheName + id, new String[0]);
            return;
        }
        String[] val = new String[details.size()];
        for (int i = 0; i < details.size(); i++) {
            // Each detail is serialized separately with fastjson, and get parses the strings back
            // in the same order.
            val[i] = JSONObject.toJSONString(details.get(i));
        }
        CosmicCache.addList(cacheName + id, val);

    }

    public void put(String cacheName, String id, long timestamp) {
        String key = cacheName + id;
        CosmicCache.put(key, String.valueOf(timestamp));
    }

    public long getSyncTime(String cacheName, String id) {
        String val = CosmicCache.get(cacheName + id);
        // A missing or empty value reads as 0, which isExpire treats as never synced.
        if (StringUtils.isEmpty(val)) return 0L;
        return Long.parseLong(val);
    }


    public List<DetailInfo> get(String cacheName, String id) {
        String[] val = CosmicCache.getList(cacheName + id);
        // A missing key and an empty list both yield a new empty list, never null.
        if (val != null && val.length > 0) {
            List<DetailInfo> result = new ArrayList<>(1);
            for (int i = 0; i < val.length; i++) {
                result.add(JSONObject.parseObject(val[i], DetailInfo.class));
            }
            return result;
        } else {
            return new ArrayList<>(1);
        }
    }

    public void remove(DetailSyncRecord record) {
        remove(nameProvider.cacheName(record), idProvider.genID(record));
    }

    public void remove(String cacheName, String id) {
        CosmicCache.delete(cacheName + id);
    }

}
