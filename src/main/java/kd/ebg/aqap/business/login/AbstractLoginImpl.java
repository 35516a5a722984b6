/*
 * Obtains a bank login token and caches it per customer and bank login, so that one process logs
 * in and the others reuse the result. doBiz first reads the cache. On a miss it takes a
 * distributed lock, and the lock holder calls login, which runs pack, send, recv and parse through
 * the framework connection. Processes that fail to get the lock poll the cache until the token
 * appears or the wait runs out. Subclasses supply the request, the parsing, the URI and the cache
 * lifetime, and clearToken forces a fresh login on the next call.
 */
package kd.ebg.aqap.business.login;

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
 * 管理银行token的实现类
 *
 */
public abstract class AbstractLoginImpl extends AbstractBankXmlImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractLoginImpl.class);

    /**
     * 返回请求银行的xml
     */
    public abstract String pack();

    public abstract String parse(String responseStr);

    /**
     * 返回银行URI
     */
    public abstract String getConnectionURI();

    /**
     * Used as the token's cache expiry in seconds.
     */
    public abstract int getTimeout();

    public String doBiz() {
        String key = getTokenKey();
        String token = null;

        // A cached token that is non-empty is returned at once, without taking the lock.
        String cacheToken = CosmicCache.get(key);
        if (!StringUtils.isEmpty(cacheToken)) {
            token = cacheToken;
            return token;
        }


        DLock lock = DLock.create(key, ResManager.loadKDString("前置机（签到）分布式锁","AbstractLoginImpl_0","ebg-aqap-business"));

        try {
            boolean locked = lock.tryLock();
            if (!locked) {    //获取不到锁，循环等待并读取缓存

                // The wait allows 180000 ms in 700 ms steps. After 257 empty reads the budget is
                // 100, and the 258th brings it to -600, so the loop stops after about 180.6 s of
                // sleeping.
                long timeCost = 180 * 1000;
                long timeUnit = 700;
                while (timeCost >= 0) {
                    cacheToken = CosmicCache.get(key);
                    // While waiting, any non-null cached value ends the loop, including an empty
                    // string.
                    if (cacheToken != null) {
                        break;
                    }
                    timeCost = timeCost - timeUnit;
                    Thread.sleep(timeUnit);
                }

                if (timeCost < 0) {
                    // This exception is itself caught below, logged and rethrown wrapped, as is an
                    // InterruptedException from sleep.
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取银行token为空，请重新发起请求","AbstractLoginImpl_1","ebg-aqap-business"));
                }

            } else {                  //获取到锁的方法

                // Checked again after locking, because another holder may have stored a token
                // between the first read and tryLock.
                cacheToken = CosmicCache.get(key);   //看看有没被抢先了
                if (cacheToken == null) {   // 没有的话，登入
                    cacheToken = login();
                    // putIfAbsent leaves an entry written meanwhile in place, but this method
                    // still returns the token it just obtained.
                    CosmicCache.putIfAbsentWithExpire(key, cacheToken, getTimeout(), TimeUnit.SECONDS);
                }

            }
        } catch (Exception e) {
            logger.error(String.format("获取银行token出现异常，%s", e.getMessage()));
            throw EBExceiptionUtil.serviceException(e.getMessage(),e);
        } finally {
            lock.unlock();
        }

        return cacheToken;
    }

    private String getTokenKey() {
        String customID = EBContext.getContext().getCustomID();
        String bankLoginID = EBContext.getContext().getBankLoginID();
        // For example, customID "c1" with bankLoginID "L9" gives "eb_c1_L9_token", so each
        // customer and login pair has its own token and lock.
        return "eb_"+customID +"_"+bankLoginID + "_token";

    }

    /**
     * 登录获取token
     */
    private String login() {
        String token = null;
        try {
            // The process flags follow each stage in order (pack, connection, connected, parse),
            // so the context shows how far the login got when it failed.
            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_PACK);
            String requestStr = pack();

            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_CONNECTION);
            ConnectionFactory connectionFactory = getConnectionFactory();
            IConnection connection = getConnection(connectionFactory);
            openConnection(connection);
            EBContext.getContext().setProcessFlag(LOGIN_PROCESS_CONNECTED);

            // The output stream stays open while the response is read, and both streams are closed
            // by try-with-resources.
            try (OutputStream outputStream = connection.getOutputStream()) {
                send(outputStream, requestStr);

                try (InputStream inputStream = connection.getInputStream()) {
                    String responseStr = recv(inputStream);
                    EBContext.getContext().setProcessFlag(LOGIN_PROCESS_PARSE);
                    token = parse(responseStr);
                }
            }
        } catch (Exception e) {
            // Records the failure on the context before rethrowing, so doBiz logs it and wraps it
            // again.
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e.getMessage(),e);
        }
        return token;
    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory connectionFactory = ConnectionFactory.getInstanceAutoInit();
        String connectionURI = getConnectionURI();
        // An empty URI keeps whatever the auto-initialized factory already holds.
        if (StringUtils.isNotEmpty(connectionURI)) {
            connectionFactory.setUri(connectionURI);
        }
        return connectionFactory;
    }

    @Override
    public IConnection getConnection(ConnectionFactory connectionFactory) {
        return connectionFactory.createExchangeConnection();
    }

    /**
     * clear token in cache
     */
    public void clearToken() {
        CosmicCache.delete(getTokenKey());
    }
}
