// Stand-in for the EBG framework's (kd.ebg.egf) front-end concurrency control: each bank login (front-end machine) allows
// "leaseNum" concurrent bank calls (its login parameter, default 1, read when the front-end is first used). A caller
// waits up to the login's "timeout" (minutes, default 3) for a lease, else gets EBLoginAccessException.
package kd.ebg.egf.common.framework.lock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBLoginAccessException;
import kd.ebg.egf.common.log.EBGLogger;

public class FEPAccessUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FEPAccessUtil.class);
    private static final ConcurrentMap<String, Semaphore> LEASES = new ConcurrentHashMap<>();

    public static FEPAccess access(String bankVersionId, String bankLoginId) {
        String key = bankVersionId + "_" + bankLoginId;
        Semaphore leases = LEASES.computeIfAbsent(key, k -> new Semaphore(intParameter("leaseNum", 1), true));
        int waitMinutes = intParameter("timeout", 3);
        try {
            if (leases.tryAcquire(waitMinutes, TimeUnit.MINUTES)) {
                logger.info("got front-end lease {}", key);
                return new FEPAccess(key, leases);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new EBLoginAccessException(String.format(ResManager.loadKDString("前置机%s并发访问已满，%s分钟内未获取到访问许可",
                "FEPAccessUtil_0", "ebg-aqap-common"), bankLoginId, waitMinutes));
    }

    public static void release(FEPAccess access) {
        if (access != null) {
            access.release();
            logger.info("released front-end lease {}", access.getKey());
        }
    }

    private static int intParameter(String key, int defaultValue) {
        EBContext context = EBContext.getContext();
        String value = context == null ? null : context.getParameter().getBankParameter(key);
        try {
            return value == null || value.trim().isEmpty() ? defaultValue : Math.max(1, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
