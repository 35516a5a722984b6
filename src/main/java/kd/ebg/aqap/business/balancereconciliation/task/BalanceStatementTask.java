/*
 * Fetches pending balance reconciliation records from the bank for a batch of account sync periods
 * on a worker thread and stores them. doBiz converts the batch currency to the bank's code once,
 * builds a request per period and uses a cache entry as a ten-minute in-progress marker so the
 * same account, currency and month range is not queried twice at once. handle resolves the bank's
 * IBalanceStatement implementation, makes the call under a front-end access slot, stamps the
 * returned records with currency, handling status and context IDs, and hands them to the
 * reconciliation service.
 */
package kd.ebg.aqap.business.balancereconciliation.task;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationSyncPeriod;
import kd.ebg.aqap.business.balancereconciliation.utils.StatementUtil;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.BalanceReconciliationService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.slf4j.MDC;

public class BalanceStatementTask extends AbstractTask {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceStatementTask.class);
    /**
     * Fetched from the Spring context when the task object is created.
     */
    private BalanceReconciliationService balanceReconciliationService = (BalanceReconciliationService) SpringContextUtil.getBean(BalanceReconciliationService.class);
    private List<ReconciliationSyncPeriod> details;
    private EBContext context;
    /**
     * Used as both business and sub-business type in each request header and as the logging
     * subBizName.
     */
    private static String bizType = "balanceStatement";


    public BalanceStatementTask(List<ReconciliationSyncPeriod> details, EBContext context) {
        this.details = details;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        //初始化上下文
        EBContext.setContext(context);
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        MDC.put("bankVersionID", context.getBankVersionID());

        logger.info("异步线程池处理查询余额对账待办记录开始，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        if (CollectionUtil.isNotEmpty(details)) {
            //银行币别
            String isoCurrency = details.get(0).getCurrency();
            String bankCurrency = CurrencyUtils.convert2Bank(isoCurrency, context.getBankVersionID(), context.getCustomID());
            for (ReconciliationSyncPeriod detail : details) {
                BankBalanceStatementRequest request = buildBankBalanceStatementRequest(detail, bankCurrency);
                // Key built from account, ISO currency and the start and end months; a stored
                // value under it is taken as a sign that the range is already being worked on.
                String key = StatementUtil.getCacheKey(request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth());
                if (null != CosmicCache.get(key)) {
                    logger.info("检查到账号{}币别{}在{}-{}正在处理中（上次处理时间为：{}），为避免重复执行，跳过本次查询", request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth(), CosmicCache.get(key));
                    continue;
                }
                // The marker holds the start time to the millisecond, which the skip message above
                // logs; its ten-minute expiry keeps a run that never reached the finally from
                // blocking the range for longer.
                String timeStr = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
                CosmicCache.putIfAbsentWithExpire(key, timeStr, 10, TimeUnit.MINUTES);
                try{
                    this.handle(request,isoCurrency);
                }catch (Exception ex){
                    logger.info(ex.getMessage());
                }finally {
                    CosmicCache.delete(key);
                }
            }
        }

        logger.info("异步线程池处理查询余额对账待办记录结束，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        return null;
    }

    BankBalanceStatementRequest buildBankBalanceStatementRequest(ReconciliationSyncPeriod syncPeriod, String bankCurrency) {
        BankBalanceStatementRequest request = new BankBalanceStatementRequest();
        request.setAccNo(syncPeriod.getAccNo());
        request.setCurrency(bankCurrency);
        // Dates are reduced to yyyyMM, so a period is queried by whole months.
        request.setStartMonth(LocalDateUtil.formatDate(syncPeriod.getStartDate(), "yyyyMM"));
        request.setEndMonth(LocalDateUtil.formatDate(syncPeriod.getEndDate(), "yyyyMM"));

        // Header carries the bank currency and the customer ID from the task's context.
        BankHeader header = new BankHeader();
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        header.setBankCurrency(bankCurrency);
        header.setCustomerID(context.getCustomID());
        request.setHeader(header);
        return request;
    }

    private void handle(BankBalanceStatementRequest request, String isoCurrency) {
        logger.info("开始查询账号{}在币别{}月份{}-{}的待经办余额对账记录", request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth());

        // 初始化银行上下文
        EBContext.setContext(this.context);
        EBContext.initParameter();
        MDC.put("subBizName", bizType);

        // 获取余额对账待办实例
        IBalanceStatement apiService = (IBalanceStatement) BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IBalanceStatement.class, request);
        EBBankBalanceStatementResponse response;
        FEPAccess access = null;
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            // The access slot is held only around the bank call and released in finally; logging
            // is tagged as bank traffic for the same span.
            access = FEPAccessUtil.access(this.context.getBankVersionID(), this.context.getBankLoginID());
            response = apiService.handle(request);
        } catch (Exception ex) {
            logger.info("查询账号{}在币别{}月份{}-{}的待经办余额对账记录异常，异常信息：{}", request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth(), ex.getMessage());
            // Wrapping and rethrowing skips the save below, so nothing is stored for a failed
            // query.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询账号%1$s在币别%2$s月份%3$s-%4$s的待经办余额对账记录异常", "BalanceStatementTask_0", "ebg-aqap-business", new Object[0]), request.getAccNo(), isoCurrency, request.getStartMonth(), request.getEndMonth()), ex);
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        List<BalanceReconciliationDetail> details = response.getDetails();
        if (CollectionUtil.isNotEmpty(details)) {
            for (BalanceReconciliationDetail detail : details) {
                // Records are stored with the ISO currency, not the bank code the request used,
                // with handleStatus set to "0", plus the bank version, login and customer IDs of
                // this context.
                detail.setCurrency(isoCurrency);
                detail.setHandleStatus("0");

                detail.setBankVersionID(context.getBankVersionID());
                detail.setBankLoginID(context.getBankLoginID());
                detail.setCustomID(context.getCustomID());
            }
        }
        // Called even when details is null or empty, with the queried month range passed
        // alongside.
        this.balanceReconciliationService.insertOrUpdate(request.getStartMonth(), request.getEndMonth(), details);
    }
}
