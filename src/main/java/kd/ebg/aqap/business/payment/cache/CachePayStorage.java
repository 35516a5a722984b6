/*
 * Provides cache-backed anti-duplicate locks for payment requests, stored in CosmicCache under the
 * caller's key with an eb_pay_ prefix. checkRepeat and checkSubmitLock both try to take the lock
 * and return true when another request already holds it. checkRepeat stores the plain marker
 * "checked" for 30 seconds. checkSubmitLock stores a JSON value with the node id and lock time for
 * 30 minutes, so a lock left by a restarted node can be taken over. checkSubmitRepeat only reads
 * whether the plain marker is present, and release deletes the key whatever it holds.
 */
package kd.ebg.aqap.business.payment.cache;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.ebg.aqap.common.framework.services.EBGNodeService;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

public class CachePayStorage {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(CachePayStorage.class);

    /**
     * Every key passes through getKey, so a business key K is stored as eb_pay_K.
     * CacheQueryPayStorage uses its own prefix, so its entries do not share keys with these.
     */
    private static final String ebPrefix = "eb_pay_";
    private static final String CHECKED = "checked";
    private static final String NODE = "node";
    private static final String LOCK_TIME = "lockTime";

    private static String getKey(String key) {
        String ebKey = ebPrefix + key;
        return ebKey;
    }

    /**
     * 检查防重锁是否存在
     *
     * @param key 验证幂等结果键值
     * @return true：存在；false：不存在
     */
    public static boolean checkRepeat(String key) {
        String ebKey = getKey(key);
        String value = CosmicCache.get(ebKey);
        // Only a value equal to CHECKED counts as a repeat here. A JSON lock written by
        // checkSubmitLock falls through to the putIfAbsent below, whose non-empty result is then
        // read as the key being held.
        boolean isRepeat = StringUtils.isEmpty(value) ? false : CHECKED.equalsIgnoreCase(value);
        if (!isRepeat) {
            // 获取到锁
            if (StringUtils.isNotEmpty(CosmicCache.putIfAbsentWithExpire(ebKey, CHECKED, 30, TimeUnit.SECONDS))) {
                logger.info("防重锁已被占用：" + ebKey);
                return true;
            }
            logger.info("当前请求获取到防重锁：" + ebKey);
        } else {
            logger.info("防重锁已被占用：" + ebKey);
        }
        return isRepeat;
    }

    /**
     * 检查防重锁是否存在，并在检查中进行防重锁的获取或者续期
     *
     * @param key 验证幂等结果键值
     * @return true：存在；false：不存在
     */
    public static boolean checkSubmitLock(String key) {
        // The outcome depends on the stored value. An empty value means this request tries to take
        // the lock. A JSON node/time value is taken over only if that node has restarted. A
        // CHECKED value is reported as held.
        String ebKey = getKey(key);
        String value = CosmicCache.get(ebKey);
        //锁不存在
        if (StringUtils.isEmpty(value)) {
            // trySetLock can still lose if another request stores a value after the get above. In
            // that case this call reports the lock as occupied instead of overwriting it.
            if (!trySetLock(ebKey)) {
                logger.info("防重锁已被占用：" + ebKey);
                return true;
            }
            logger.info("当前请求获取到防重锁：" + ebKey);
            return false;
        }
        if (!CHECKED.equalsIgnoreCase(value)) {
            //其余情况为已被锁定，需要对比锁对应的实例是否有重启
            Map<String, String> map = JsonUtil.fromJson(value, Map.class);
            String node = map.get(NODE);
            LocalDateTime recTime = LocalDateUtil.parseDateTime(map.get(LOCK_TIME));
            //锁被占用的实例已经重启
            if (SpringContextUtil.getBean(EBGNodeService.class).isRestart(node, recTime)) {
                //获取锁并记录
                setLock(ebKey);
                logger.info("实例发生重启，重新获取防重锁：" + ebKey);
                return false;
            } else {
                logger.info("防重锁已被占用：" + ebKey);
                return true;
            }
        } else {
            // A plain CHECKED value, as stored by checkRepeat, carries no node or time to test for
            // a restart, so this path reports the lock as held.
            boolean isRepeat = StringUtils.isEmpty(value) ? false : CHECKED.equalsIgnoreCase(value);
            if (!isRepeat) {
                // 获取到锁
                CosmicCache.putIfAbsentWithExpire(ebKey, CHECKED, 30, TimeUnit.MINUTES);
                logger.info("当前请求获取到防重锁：" + ebKey);
                return false;
            } else {
                logger.info("防重锁已被占用：" + ebKey);
                return true;
            }
        }
    }

    /**
     * 设置防重锁
     */
    private static void setLock(String ebKey) {
        // putWithExpire replaces whatever value is stored, unlike trySetLock. It is only reached
        // after checkSubmitLock has detected a restart of the holding node.
        CosmicCache.putWithExpire(ebKey, lockValue(), 30, TimeUnit.MINUTES);
    }

    /**
     * 在锁不存在时设置防重锁
     */
    private static boolean trySetLock(String ebKey) {
        // An empty return is read as "no previous value existed and this call stored the lock".
        // Any existing value is taken as a failed attempt.
        return StringUtils.isEmpty(CosmicCache.putIfAbsentWithExpire(ebKey, lockValue(), 30, TimeUnit.MINUTES));
    }

    /**
     * 防重锁的值：加锁的实例和时间
     */
    private static String lockValue() {
        // checkSubmitLock reads these two fields back, parsing lockTime with
        // LocalDateUtil.parseDateTime and passing both to isRestart. The field names and the time
        // format here must therefore match what that reading side expects.
        Map<String, String> map = new HashMap<>(2);
        String node = SingleNodeIDGetter.getInstance().nodeID();
        String lockTime = LocalDateUtil.formatLocalDateTime(LocalDateTime.now(), "yyyyMMddHHmmss");
        map.put(NODE, node);
        map.put(LOCK_TIME, lockTime);
        return JsonUtil.toJson(map);
    }

    /**
     * 获取防重锁信息
     */
    private static Map<String, String> getLockInfo(String ebKey) {
        Map<String, String> map = new HashMap<>(2);
        String value = CosmicCache.get(ebKey);
        if (!CHECKED.equalsIgnoreCase(value)) {
            map = JsonUtil.fromJson(value, Map.class);
        }
        return map;
    }

    /**
     * 检查防重锁是否存在
     *
     * @param key 验证幂等结果键值
     * @return true：存在；false：不存在
     */
    public static boolean checkSubmitRepeat(String key) {
        String ebKey = getKey(key);
        String value = CosmicCache.get(ebKey);
        // This only reads and never takes the lock. A JSON lock written by checkSubmitLock is not
        // CHECKED, so it yields false here.
        boolean isRepeat = StringUtils.isEmpty(value) ? false : CHECKED.equalsIgnoreCase(value);
        return isRepeat;
    }

    /**
     * 释放幂等结果
     *
     * @param key 验证幂等结果键值
     * @return true：释放成功；false:释放失败
     */
    public static boolean release(String key) {
        String ebKey = getKey(key);
        try {
            // The key is deleted regardless of who holds it or which form its value has. Any
            // exception is logged and turned into false instead of propagating.
            CosmicCache.delete(ebKey);
            logger.info("当前请求释放防重锁：" + ebKey);
            return true;
        } catch (Exception e) {
            logger.error("清理付款请求的防重锁出错：" + e.getMessage());
            return false;
        }
    }
}
