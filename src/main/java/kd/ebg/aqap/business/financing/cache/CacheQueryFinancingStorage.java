/*
 * Gives the same 30-second duplicate check for financing queries under the eb_queryFinancing_
 * prefix, but without logging. With no release method here, a claimed key frees only when it
 * expires.
 */
package kd.ebg.aqap.business.financing.cache;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CacheQueryFinancingStorage {

    private static final String ebPrefix = "eb_queryFinancing_";

    private static final String CHECKED = "checked";

    /**
     * True means the key was already held; false means this call has just claimed it for 30
     * seconds.
     */
    public static boolean checkRepeat(String key) {
        String value = CosmicCache.get(ebPrefix + key);
        boolean isRepeat = (!StringUtils.isEmpty(value) && CHECKED.equalsIgnoreCase(value));
        if (!isRepeat) {
            isRepeat = StringUtils.isNotEmpty(CosmicCache.putIfAbsentWithExpire(ebPrefix + key, CHECKED, 30, TimeUnit.SECONDS));
        }
        return isRepeat;
    }
}
