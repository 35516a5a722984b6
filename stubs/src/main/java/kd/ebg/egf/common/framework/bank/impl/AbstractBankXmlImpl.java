// Stand-in for the EBG framework's (kd.ebg.egf) base of bank interface implementations: the AbstractImpl template plus
// paging state (per thread, so one instance serves concurrent jobs), the call-rate limit and the token-login hooks.
package kd.ebg.egf.common.framework.bank.impl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.ebg.egf.common.context.EBContext;

public abstract class AbstractBankXmlImpl extends AbstractImpl {

    private static final ConcurrentMap<String, Long> LAST_CALL = new ConcurrentHashMap<>();

    private final ThreadLocal<String> currentPage = new ThreadLocal<>();
    private final ThreadLocal<Boolean> lastPage = new ThreadLocal<>();

    public String getCurrentPage() {
        return currentPage.get();
    }

    public void setCurrentPage(String page) {
        currentPage.set(page);
    }

    public void setCurrentPage(int page) {
        currentPage.set(String.valueOf(page));
    }

    public boolean isLastPage() {
        return Boolean.TRUE.equals(lastPage.get());
    }

    public void setLastPage(boolean last) {
        lastPage.set(last);
    }

    /** The least time in milliseconds between two calls of this interface on one bank login (0: no limit). */
    public long getBankInterval() {
        return 0L;
    }

    public long getInterval() {
        return getBankInterval();
    }

    /** Whether the call-rate limit lets this interface call the bank now; if so the call is counted. */
    public boolean canDoIt() {
        long interval = getInterval();
        if (interval <= 0) {
            return true;
        }
        EBContext context = EBContext.getContext();
        String key = getClass().getName() + "_" + (context == null ? "" : context.getBankLoginID());
        long now = System.currentTimeMillis();
        boolean[] allowed = new boolean[1];
        LAST_CALL.compute(key, (k, last) -> {
            allowed[0] = last == null || now - last >= interval;
            return allowed[0] ? now : last;
        });
        return allowed[0];
    }

    /** Token login hook: the bank session token, if the bank uses one. */
    public String getToken() {
        return null;
    }

    public void setTokenInvalid() {
    }

    public boolean isSSLProxyConnection() {
        return false;
    }
}
