/*
 * Uses the same check-then-claim cache lock as the submit cache, but under the
 * "eb_curAndFixedQuery_" prefix and with no logging. true means the key was already held; false
 * means this call set it with a 30 second expiry.
 */
package kd.ebg.aqap.business.currentandfixed.cache;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CacheQueryCafStorage {
    private static final String ebPrefix = "eb_curAndFixedQuery_";
    private static final String CHECKED = "checked";

    /**
     * 判断是否重复
     */
    public static boolean checkRepeat(String key) {
        String value = CosmicCache.get(ebPrefix + key);
        boolean isRepeat = !StringUtils.isEmpty(value) && CHECKED.equalsIgnoreCase(value);
        if (!isRepeat) {
            isRepeat = StringUtils.isNotEmpty(CosmicCache.putIfAbsentWithExpire(ebPrefix + key, CHECKED, 30, TimeUnit.SECONDS));
        }
        return isRepeat;
    }
}
