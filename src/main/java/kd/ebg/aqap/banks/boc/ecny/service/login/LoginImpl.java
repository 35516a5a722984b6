/*
 * Obtains and caches the bank session token for one customer and bank login, logging in over HTTP
 * only when no cached token exists. getToken checks the shared cache first. On a miss it takes a
 * distributed lock so that the holder logs in through login, with LoginPacker building the request
 * and LoginParser extracting the token, and stores the result while other callers poll the cache.
 * setTokenInvalid clears both the field and the cache entry, so the next getToken logs in again.
 */
package kd.ebg.aqap.banks.boc.ecny.service.login;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 数币银行登录
 *
 */
public class LoginImpl extends AbstractBankXmlImpl {
    private static EBGLogger log = EBGLogger.getInstance().getLogger(LoginImpl.class);
    private LoginPacker loginPacker = new LoginPacker();
    private LoginParser loginParser = new LoginParser();
    private String token;
    /**
     * Cache lifetime of a token in seconds: 15 * 60 = 900, i.e. 15 minutes.
     */
    private final static int timeout = 15 * 60;
    @Override
    public String getToken() {
        String key = getCacheKey();
        String cacheToken = CosmicCache.get(key);
        if (StringUtils.isEmpty(cacheToken)) {
            DLock lock = DLock.create(key, ResManager.loadKDString("中行前置机（签到）分布式锁", "LoginImpl_0", "ebg-aqap-banks-boc-net", new Object[0]));
            try {
                // Another caller holds the lock and is logging in, so poll the cache every 700 ms.
                // time runs 180000, 179300, and so on down to 100, then -600, which gives about
                // 258 checks (roughly three minutes) before the exception below.
                if (!lock.tryLock()) {//没拿到锁，取库里有没有
                    long time = 180 * 1000;
                    while (time >= 0) {
                        cacheToken = CosmicCache.get(key);
                        if (cacheToken != null) {
                            break;
                        }
                        time = time - 700;
                        Thread.sleep(700);
                    }
                    if (time < 0) {
                        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取银行token为空，请重新发起请求", "LoginImpl_1", "ebg-aqap-banks-boc-net", new Object[0]));
                    }
                } else {
                    // Re-read after acquiring the lock, because a caller that released it just
                    // before may already have stored a token, which avoids a second login.
                    cacheToken = CosmicCache.get(key);
                    if (cacheToken == null) {//查找是否真的没token,才登陆
                        login();
                        CosmicCache.putIfAbsentWithExpire(key, token, timeout, TimeUnit.SECONDS);
                        cacheToken = token;
                    }
                }
            } catch (Exception e) {
                // Every failure in this block, including the polling timeout above and an
                // interrupted sleep, is logged and rethrown as a service exception.
                log.error(String.format("获取中行token出现异常,%s", e.getMessage()));
                throw EBExceiptionUtil.serviceException(e.getMessage(),e);
            }finally {
                lock.unlock();
            }
        }
        return cacheToken;
    }

    @Override
    public void setTokenInvalid() {
        this.token = null;
        CosmicCache.delete(getCacheKey());
    }

    private void login() {
        try {
            // The context's process flag is set before each stage (pack, connect, connected,
            // parse), so it reflects how far the login got.
            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_PACK);
            String rqstStr = loginPacker.packLogin();

            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_CONNECTION);
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            factory.setUri("/B2EC/E2BServlet");
            IConnection conn = factory.createExchangeConnection();
            log.info("中国银行执行登录[url:" + conn.getUrl() + "]");//登陆不要做请求特殊转换
            openConnection(conn);
            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_CONNECTED);
            // The request is written and the reply read on the same connection; try-with-resources
            // closes both streams even if parsing throws.
            try (OutputStream outputStream = conn.getOutputStream()) {
                send(outputStream, rqstStr);
                try (InputStream inputStream = conn.getInputStream()) {
                    String rspStr = recv(inputStream);//登录不要做响应特殊转换
                    EBContext.getContext().setProcessFlag(LOGIN_PROCESS_PARSE);
                    token = loginParser.parseLogin(rspStr);
                }
            }
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        }
    }

    /**
     * Scopes the token to tenant and bank login, e.g. customID c1 and bankLoginID b1 give
     * eb_c1_b1_token; the same string also names the distributed lock.
     */
    private String getCacheKey() {
        String customID = EBContext.getContext().getCustomID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        String key = "eb_" + customID + "_" + bankLoginID + "_token";
        return key;
    }

    @Override
    public boolean isSSLProxyConnection() {
        return EBContext.getContext().getProxyType() != null;
    }

    @Override
    public long getBankInterval() {
        return 0L;
    }
}
