/*
 * Hands out named thread pools keyed by customer, current account, bank login and job kind,
 * creating each pool on first request and reusing it afterwards. Every public getter follows the
 * same path: build a key with getParentKey, create a pool in that job kind's map if the key is
 * absent, then return the map entry. The getters are static synchronized, so they share one class
 * lock and the check-then-put cannot create two pools for one key. The pay and detail getters
 * first ask threadMaxTest, which returns a rotating simulator pool when a positive maximum is
 * configured and the context bank is the simulator. Nothing in this class removes a pool, so each
 * one lives as long as the class.
 */
package kd.ebg.aqap.business.payment.pool;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.log.EBGLogger;

public class EBThreadPools {

    /**
     * Counter that threadMaxTest increments on each simulator call to spread requests over the
     * simulator keys; it starts at 0, so the first call uses suffix 1.
     */
    private static AtomicInteger count = new AtomicInteger(0);

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(EBThreadPools.class);

    // 银企直联
    private final static String EB = "eb";

    /**
     * Each map holds pools of one job kind, keyed by the string from getParentKey; every getter
     * passes a different type string, so the same login gets a separate pool in each map.
     */
    private final static Map<String, ThreadPool> payThreadPools = new ConcurrentHashMap<>(50);// 支付线程池

    /***
     * 银行返回支付结果线程池
     */
    private final static Map<String, ThreadPool> queryPayThreadPools = new ConcurrentHashMap<>(50);// 查询支付线程池

    private final static Map<String, ThreadPool> detailThreadPools = new ConcurrentHashMap<>(50);// 交易明细查询线程池

    private final static Map<String, ThreadPool> curAndFixeThreadPools = new ConcurrentHashMap<>(50);// 活期和定期付款线程池

    private final static Map<String, ThreadPool> queryCurAndFixeThreadPools = new ConcurrentHashMap<>(50);// 活期和定期付款线程池_queryPayResult

    private final static Map<String, ThreadPool> overseaThreadPools = new ConcurrentHashMap<>(50);// 境外付款线程池

    private final static Map<String, ThreadPool> financingThreadPools = new ConcurrentHashMap<>(20);// 理财账户转账线程池

    private final static Map<String, ThreadPool> queryFinancingThreadPools = new ConcurrentHashMap<>(20);// 查询理财账户转账线程池

    private final static Map<String, ThreadPool> secondDetailThreadPools = new ConcurrentHashMap<>(50);// 二代账户交易明细查询线程池

    /***
     * 余额核对接口
     */


    private final static Map<String, ThreadPool> balanceReconciliationThreadPools = new ConcurrentHashMap<>(50);// 余额核对提交线程池
    private final static Map<String, ThreadPool> queryBalanceReconciliationThreadPools = new ConcurrentHashMap<>(50);// 余额核对查询线程池

    private final static Map<String, ThreadPool> balanceStatementThreadPools = new ConcurrentHashMap<>(50);// 活期对账单下载

    /**
     * Holds simulator pools, keyed with type sim and a login id of the form bankVersionID-n built
     * by threadMaxTest.
     */
    private final static Map<String, ThreadPool> simThreadPools = new ConcurrentHashMap<>(50);// 模拟银行

    private static String getParentKey(String customId, String bankLoginId, String type) {
        // The account id is read from the request context of the calling thread, so the same
        // customer and login under two accounts get two different pools.
        String accountId = RequestContext.get().getAccountId();
        StringBuilder sb = new StringBuilder();
        sb.append(EB);
        sb.append('_');
        sb.append(customId);
        sb.append('_');
        sb.append(accountId);
        sb.append('_');
        sb.append(bankLoginId);
        sb.append('_');
        // For customId C1, account A1, login L1 and type pay the key is eb_C1_A1_L1_pay; parts are
        // appended as given, so a null part appears as the text null.
        sb.append(type);
        return sb.toString();
    }

    /***
     * 模拟测试 EBG_SIM
     */
    public static ThreadPool threadMaxTest() {
        // A simulator pool is returned only when the configured maximum is positive and the
        // context bank version is EBG_SIM, ignoring case; otherwise the result is null and the
        // caller falls back to its regular pool.
        int maxThreadNUm = BusinessPropertyConfig.getThreadMaxNum();
        if (maxThreadNUm > 0) {
            String bankVersionID = EBContext.getContext().getBankVersionID();
            String customID = EBContext.getContext().getCustomID();
            String bankLoginId = bankVersionID + "-";
            if ("EBG_SIM".equalsIgnoreCase(bankVersionID)) {
                // The maximum divided by three gives the number of simulator keys, and the counter
                // cycles through them: with a maximum of 9, mod is 3 and successive calls for
                // version EBG_SIM use login ids EBG_SIM-1, EBG_SIM-2, EBG_SIM-0, EBG_SIM-1 and so
                // on.
                int mod = maxThreadNUm/3;
                bankLoginId += count.addAndGet(1) % mod;
                // The customer here comes from the context, not from the caller of
                // getPayThreadPool or getDetailThreadPool, whose arguments this path does not use.
                return getSimThreadPool(customID, bankLoginId);
            }
            return null;
        }
        return null;
    }

    public static synchronized ThreadPool getSimThreadPool(String customID, String bankLoginId) {
        String key = getParentKey(customID, bankLoginId, "sim");
        if (!simThreadPools.containsKey(key)) {
            try {
                logger.info(String.format("创建模拟银行线程池：%s", key));
                // Unlike the other getters this creates a cached pool, passing 0 and 3 as its size
                // arguments.
                ThreadPool pool = ThreadPools.newCachedThreadPool(key, 0, 3, "aqap");
                simThreadPools.put(key, pool);
            } catch (RuntimeException e) {
                // A creation failure is only logged and leaves the key absent, so the get below
                // returns null and the next call tries to create the pool again.
                logger.error(e.getMessage());
            }
        }
        return simThreadPools.get(key);
    }


    /***
     * 付款
     */
    public static synchronized ThreadPool getPayThreadPool(String customID, String bankLoginId) {

        // Runs before the key is built, so on the simulator path the caller's customID and
        // bankLoginId are bypassed entirely.
        ThreadPool testPool = threadMaxTest();
        if (testPool != null) {
            return testPool;
        }

        String key = getParentKey(customID, bankLoginId, "pay");
        if (!payThreadPools.containsKey(key)) {
            try {
                logger.info(String.format("创建付款线程池：%s", key));
                // Regular pools are created fixed with a size of 3, named by their key and tagged
                // aqap.
                ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
                payThreadPools.put(key, pool);
            } catch (RuntimeException e) {
                // As in getSimThreadPool, a failed creation is logged and this call returns null.
                logger.error(e.getMessage());
            }
        }
        return payThreadPools.get(key);
    }


    /***
     * 查询支付结果
     */
    public static synchronized ThreadPool getQueryPayThreadPool(String customID, String bankLoginId) {

        String key = getParentKey(customID, bankLoginId, "queryPay");
        if (!queryPayThreadPools.containsKey(key)) {
            // There is no try block here, so a failure while creating the pool propagates to the
            // caller instead of yielding null.
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            queryPayThreadPools.put(key, pool);
        }
        return queryPayThreadPools.get(key);
    }


    /***
     * 交易明细查询
     */
    public static synchronized ThreadPool getDetailThreadPool(String customID, String bankLoginId) {

        // Detail queries share the simulator redirection with payments; the remaining getters
        // never take it.
        ThreadPool testPool = threadMaxTest();
        if (testPool != null) {
            return testPool;
        }

        String key = getParentKey(customID, bankLoginId, "detail");
        if (!detailThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            detailThreadPools.put(key, pool);
        }
        return detailThreadPools.get(key);
    }


    /***
     * 活期定期付款
     */
    public static synchronized ThreadPool getCurAndFixedThreadPool(String customID, String bankLoginID) {
        String key = getParentKey(customID, bankLoginID, "curAndFixed");
        if (!curAndFixeThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            curAndFixeThreadPools.put(key, pool);
        }
        return curAndFixeThreadPools.get(key);
    }


    /***
     * 活期定期查询
     */
    public static synchronized ThreadPool getQueryCurAndFixedThreadPool(String customID, String bankLoginID) {
        String key = getParentKey(customID, bankLoginID, "query_curAndFixed");
        if (!queryCurAndFixeThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            queryCurAndFixeThreadPools.put(key, pool);
        }
        return queryCurAndFixeThreadPools.get(key);
    }

    /***
     * 境外付款
     */
    public static synchronized ThreadPool getOverseaThreadPool(String customID, String bankVersion) {
        // The second argument fills the login slot of the key, so oversea pools are separated by
        // whatever the caller passes there.
        String key = getParentKey(customID, bankVersion, "oversea");
        if (!overseaThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            overseaThreadPools.put(key, pool);
        }
        return overseaThreadPools.get(key);
    }

    /***
     * 理财交易
     */
    public static synchronized ThreadPool getFinancingThreadPool(String customID, String bankLoginID) {
        String key = getParentKey(customID, bankLoginID, "financing");
        if (!financingThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            financingThreadPools.put(key, pool);
        }
        return financingThreadPools.get(key);
    }


    /***
     * 理财交易查询
     */
    public static synchronized ThreadPool getQueryFinancingThreadPool(String customID, String bankLoginID) {
        String key = getParentKey(customID, bankLoginID, "query_financing");
        if (!queryFinancingThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            queryFinancingThreadPools.put(key, pool);
        }
        return queryFinancingThreadPools.get(key);
    }

    /***
     * 二代户明细查询
     */
    public static synchronized ThreadPool getSecondDetailThreadPool(String customID, String bankLoginID) {
        // Its type string differs from the detail type, so second-generation account detail pools
        // never collide with the plain detail pools for the same login.
        String key = getParentKey(customID, bankLoginID, "query_secondDetail");
        if (!secondDetailThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            secondDetailThreadPools.put(key, pool);
        }
        return secondDetailThreadPools.get(key);
    }


    /***
     * 余额核对单据查询
     */
    public static synchronized ThreadPool getQueryBalanceReconciliationThreadPool(String customID, String bankLoginID) {
        String key = getParentKey(customID, bankLoginID, "query_balance_reconciliation");
        if (!queryBalanceReconciliationThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            queryBalanceReconciliationThreadPools.put(key, pool);
        }
        return queryBalanceReconciliationThreadPools.get(key);
    }


    /***
     * 余额核对单据提交
     */
    public static synchronized ThreadPool getBalanceReconciliationThreadPool(String customID,
                                                                             String bankLoginID) {
        // Submission and query of balance reconciliation use separate maps and type strings, so
        // their tasks run in different pools.
        String key = getParentKey(customID, bankLoginID, "balance_reconciliation");
        if (!balanceReconciliationThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            balanceReconciliationThreadPools.put(key, pool);
        }
        return balanceReconciliationThreadPools.get(key);
    }

    /***
     * 活期对账单下载
     */
    public static synchronized ThreadPool getBalanceStatementThreadPool(String customID,
                                                                        String bankLoginID) {
        // Statement downloads get their own pool per login, apart from every other job kind.
        String key = getParentKey(customID, bankLoginID, "balance_statement");
        if (!balanceStatementThreadPools.containsKey(key)) {
            ThreadPool pool = ThreadPools.newFixedThreadPool(key, 3, "aqap");
            balanceStatementThreadPools.put(key, pool);
        }
        return balanceStatementThreadPools.get(key);
    }

}
