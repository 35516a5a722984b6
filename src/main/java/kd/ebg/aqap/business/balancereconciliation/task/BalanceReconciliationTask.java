/*
 * Sends balance reconciliation feedback to the bank on a worker thread, one request at a time, and
 * writes each outcome to the reconciliation detail table. doBiz sets up the thread's context and
 * logging keys, then calls handle per request; handle resolves the bank's IBalanceReconciliation
 * implementation, holds a front-end access slot around the bank call, and saves the returned
 * detail. A failing request is saved as UNKNOWN, logged and skipped, so later requests still run,
 * and the per-account cache entry is cleared after each one.
 */
package kd.ebg.aqap.business.balancereconciliation.task;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationUtil;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.slf4j.MDC;

public class BalanceReconciliationTask extends AbstractTask {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceReconciliationTask.class);
    /**
     * Looked up from the Spring context when the task object is created.
     */
    private BalanceReconciliationDetailRepository balanceDetailRepository = (BalanceReconciliationDetailRepository) SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);
    private List<BankBalanceReconciliationRequest> requests;
    private EBContext context;

    public BalanceReconciliationTask(List<BankBalanceReconciliationRequest> requests, EBContext context) {
        this.requests = requests;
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

        logger.info("异步线程池处理余额反馈开始，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        // Currency and month come from the first request only, so every request in the batch is
        // treated as sharing the same ISO currency and sync month; the month is formatted as
        // yyyyMM, a six-digit year and month.
        if (CollectionUtil.isNotEmpty(requests)) {
            //获取币别
            String isoCurrency = requests.get(0).getDetail().getCurrency();
            String month = LocalDateUtil.formatDate(requests.get(0).getDetail().getSyncDate(), "yyyyMM");
            for (BankBalanceReconciliationRequest request : requests) {
                try {
                    // The detail goes to the bank with the bank's currency code from the header;
                    // the ISO code kept in isoCurrency is written back before saving.
                    request.getDetail().setCurrency(request.getHeader().getBankCurrency());
                    this.handle(request, month, isoCurrency);
                } catch (Throwable ex) {
                    logger.info(ex.getMessage());
                } finally {
                    // Runs on success and failure alike, removing the cache entry keyed by
                    // account, ISO currency and month.
                    CosmicCache.delete(ReconciliationUtil.getCacheKey(request.getDetail().getAccNo(), isoCurrency, month));
                }
            }
        }

        logger.info("异步线程池处理余额反馈结束，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        return null;
    }

    private void handle(BankBalanceReconciliationRequest request, String month, String isoCurrency) {
        BalanceReconciliationDetail detail = request.getDetail();
        logger.info("开始反馈账号{}在币别{}月份{}的余额对账", detail.getAccNo(), isoCurrency, month);

        // 初始化银行上下文
        EBContext.setContext(this.context);
        EBContext.initParameter();
        MDC.put("subBizName", "balanceReconciliation");

        //获取余额对账实例
        IBalanceReconciliation apiService = (IBalanceReconciliation) BankBundleManager.getInstance().getImpl(context.getBankVersionID(), IBalanceReconciliation.class, request);
        EBBankBalanceReconciliationResponse response;
        FEPAccess access = null;
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            // Access is taken per bank version and login just before the call and released in
            // finally; the logging key marks bank traffic for that span only.
            access = FEPAccessUtil.access(this.context.getBankVersionID(), this.context.getBankLoginID());
            response = apiService.handle(request);
        } catch (Throwable ex) {
            logger.info("反馈账号{}在币别{}月份{}的余额对账操作异常，置为交易异常状态，异常信息：{}", detail.getAccNo(), isoCurrency, month, ex.getMessage());
            // Persists the UNKNOWN state with the ISO currency before rethrowing, so the record
            // reflects the failed attempt.
            updateStatusUnknown(request.getDetail(),isoCurrency);
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("反馈账号%1$s在币别%2$s月份%3$s的余额对账操作异常", "BalanceReconciliationTask_0", "ebg-aqap-business", new Object[0]), detail.getAccNo(), isoCurrency, month), ex);
        } finally {
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
        }
        // The detail the bank returned is what gets saved, wrapped as a one-element list for
        // updateAll.
        BalanceReconciliationDetail detail1 = response.getDetail();
        detail.setCurrency(isoCurrency);
        balanceDetailRepository.updateAll(Collections.singletonList(detail1));
    }

    private void updateStatusUnknown(BalanceReconciliationDetail detail,String isoCurrency) {
        ReconciliationBusinessUtil.updateBalanceReconciliationState(detail, BalanceReconciliationState.UNKNOWN);
        detail.setCurrency(isoCurrency);
        balanceDetailRepository.updateAll(Collections.singletonList(detail));
    }
}
