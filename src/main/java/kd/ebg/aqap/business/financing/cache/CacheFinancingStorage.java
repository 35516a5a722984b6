/*
 * Guards financing requests against duplicate submission with a short-lived marker in the shared
 * cache. checkRepeat tries to claim a key under the eb_financing_ prefix and reports whether it
 * was already held, and release deletes the key so it can be claimed again. If release is not
 * called, the marker expires after 30 seconds.
 */
package kd.ebg.aqap.business.financing.cache;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CacheFinancingStorage {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CacheFinancingStorage.class);

    private static final String ebPrefix = "eb_financing_";

    private static final String CHECKED = "checked";

    /**
     * Returns true when the key is already held. A plain read catches an existing marker;
     * otherwise putIfAbsentWithExpire claims the key, and a non-empty return means another caller
     * won the race.
     */
    public static boolean checkRepeat(String key) {
        String value = CosmicCache.get(ebPrefix + key);
        boolean isRepeat = (!StringUtils.isEmpty(value) && CHECKED.equalsIgnoreCase(value));
        if (!isRepeat) {
            isRepeat = StringUtils.isNotEmpty(CosmicCache.putIfAbsentWithExpire(ebPrefix + key, CHECKED, 30, TimeUnit.SECONDS));
        }
        if (!isRepeat) {
            logger.info("当前请求获取到防重锁：" + ebPrefix + key);
        } else {
            logger.info("防重锁已被占用：" + ebPrefix + key);
        }
        return isRepeat;
    }

    /**
     * Returns false instead of throwing when the delete fails; the marker then lapses when its
     * 30-second expiry runs out.
     */
    public static boolean release(String key) {
        try {
            CosmicCache.delete(ebPrefix + key);
            logger.info("当前请求释放防重锁：" + ebPrefix + key);
            return true;
        } catch (Exception e) {
            logger.error("清理付款请求的防重锁出错：" + e.getMessage());
            return false;
        }
    }
}
