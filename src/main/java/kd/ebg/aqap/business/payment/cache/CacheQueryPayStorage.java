/*
 * Provides a 30-second anti-duplicate marker for query-payment requests, stored in CosmicCache
 * under keys prefixed eb_queryPay_. checkRepeat returns true when another request already holds
 * the marker.
 */
package kd.ebg.aqap.business.payment.cache;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CacheQueryPayStorage {

    private static final String ebPrefix = "eb_queryPay_";
    private static final String CHECKED = "checked";

    /**
     * 检查防重锁是否存在
     *
     * @param key 验证幂等结果键值
     * @return true：存在；false：不存在
     */
    public static boolean checkRepeat(String key) {
        String value = CosmicCache.get(ebPrefix + key);
        boolean isRepeat = StringUtils.isEmpty(value) ? false : CHECKED.equalsIgnoreCase(value);
        if (!isRepeat) {
            // 获取到锁
            isRepeat = StringUtils.isNotEmpty(CosmicCache.putIfAbsentWithExpire(ebPrefix + key, CHECKED, 30, TimeUnit.SECONDS));
        }
        return isRepeat;
    }
}
