/*
 * Provides a short-lived de-duplication lock in the shared cache, keyed by "eb_caf_" plus the
 * caller's key. checkRepeat reports whether the key is already held and otherwise tries to claim
 * it for 30 seconds. release deletes the key so it can be claimed again before it expires.
 */
package kd.ebg.aqap.business.currentandfixed.cache;

import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class CacheCafStorage {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CacheCafStorage.class);
    private static final String ebPrefix = "eb_caf_";
    private static final String CHECKED = "checked";

    /**
     * 判断是否重复
     */
    public static boolean checkRepeat(String key) {
        String value = CosmicCache.get(ebPrefix + key);
        boolean isRepeat = !StringUtils.isEmpty(value) && CHECKED.equalsIgnoreCase(value);
        if (!isRepeat) {
            // Claims the key only if absent, with a 30 second expiry. The code reads a non-empty
            // return as another holder, so isRepeat ends false only when this call took the lock.
            isRepeat = StringUtils.isNotEmpty(CosmicCache.putIfAbsentWithExpire(ebPrefix + key, CHECKED, 30, TimeUnit.SECONDS));
        }
        if (!isRepeat) {
            logger.info("当前请求获取到防重锁：eb_caf_" + key);
        } else {
            logger.info("防重锁已被占用：eb_caf_" + key);
        }
        return isRepeat;
    }

    /**
     * 主动释放防重
     */
    public static boolean release(String key) {
        // A failing delete is logged and reported as false instead of thrown; the key then lapses
        // on its own 30 seconds after it was set.
        try {
            CosmicCache.delete(ebPrefix + key);
            logger.info("当前请求释放防重锁：eb_caf_" + key);//@notranslate
            return true;
        } catch (Exception e) {
            logger.error("清理付款请求的防重锁出错：" + e.getMessage());
            return false;
        }
    }
}
