/*
 * Holds one LoginImpl per bank login key. Token reads and invalidation are synchronized on the
 * instance, but the wait after packing is not, so a sleeping thread does not block others from
 * getting the token.
 */
package kd.ebg.aqap.banks.boc.net.service.login;

import kd.ebg.aqap.banks.boc.ecny.service.login.LoginImpl;
import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 中行网银前置机的签到令牌，每个前置机（银行登录）一个；令牌失效的应答码使其重新签到。签到（b2e0001）与数币版相同，用其 LoginImpl
 */
public class LoginAccess {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(LoginAccess.class);
    /**
     * Wait in milliseconds: 5 × 1000 = 5000.
     */
    private static final long INTERVAL = 5 * 1000L;
    private final String key;
    private final LoginImpl impl = new LoginImpl();

    public LoginAccess(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public synchronized String getToken() {
        return impl.getToken();
    }

    public synchronized void checkTokenValid(String rspCode) {
        // Only B107 and 1033, compared ignoring case, invalidate the token; every other code
        // leaves it.
        if ("B107".equalsIgnoreCase(rspCode) || "1033".equalsIgnoreCase(rspCode)) {
            impl.setTokenInvalid();
        }
    }

    /** 前置机要求交易间隔5秒时，组包后等待5秒 */
    public void unavailableRelease() {
        if (BankBusinessConfig.has5sInterval()) {
            try {
                log.info("开始 sleep 5秒");
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
