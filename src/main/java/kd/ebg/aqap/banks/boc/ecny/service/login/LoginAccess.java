/*
 * Per-login wrapper around a LoginImpl that serializes token reads and invalidation for one bank
 * login, and can pause callers. getToken hands out the token, checkTokenValid drops a rejected
 * one, and unavailableRelease waits out the interval.
 */
package kd.ebg.aqap.banks.boc.ecny.service.login;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import kd.ebg.aqap.banks.boc.ecny.BankBusinessConfig;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 数币银行的签到
 *
 */
public class LoginAccess {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(LoginAccess.class);
    private long interval = 5 * 1000L;
    private String key;
    private LoginImpl impl;
    private AtomicInteger currentCount = new AtomicInteger(0);
    private Semaphore semaphore;//不同的银行账户有不同的semaphore
    private int maxPermit;

    public LoginAccess(String key) {
        impl = new LoginImpl();
        this.key = key;
        log.info(key + ":" + interval + "(ms).");

        // The permit count follows the same config flag that turns on the pause in
        // unavailableRelease: 1 when it is set, otherwise 5.
        if (BankBusinessConfig.has5sInterval()) {
            maxPermit = 1;
        } else {
            maxPermit = 5;
        }
    }
    public String getKey() {
        return key;
    }


    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public synchronized String getToken() {
        String token = impl.getToken();
        return token;
    }

    public synchronized void checkTokenValid(String rspCode) {
        // Either of these two response codes clears the held token and its cache entry, so the
        // next getToken logs in again.
        if ("B107".equalsIgnoreCase(rspCode) || "1033".equalsIgnoreCase(rspCode)) {
            impl.setTokenInvalid();
        }
    }

    public void unavailableRelease() {
        if (BankBusinessConfig.has5sInterval()) {
            sleepQuietly();
        }
    }

    /**
     * Sleeps for interval milliseconds, 5000 unless setInterval changed it, and ignores any
     * exception thrown during the sleep.
     */
    private void sleepQuietly() {
        try {
            log.info("开始 sleep 5秒");
            Thread.sleep(interval);
        } catch (Exception ignore) {

        }
    }
}
