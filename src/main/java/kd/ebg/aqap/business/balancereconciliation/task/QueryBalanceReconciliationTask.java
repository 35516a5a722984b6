/*
 * Runs on a worker thread to fetch a bank's balance reconciliation result for each account detail
 * in a batch and store the updated detail. doBiz re-installs the context and MDC logging markers
 * built by the submitter, then calls handle once per request. handle picks the bank-version
 * implementation of IQueryBalanceReconciliation and holds an FEPAccess around the bank call. Its
 * finally block always releases the access and persists the detail through save, so a row is
 * written even when the call fails. Before the call, the detail's currency is switched to the bank
 * currency, and save writes back the currency read from the first detail.
 */
package kd.ebg.aqap.business.balancereconciliation.task;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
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

public class QueryBalanceReconciliationTask extends AbstractTask {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBalanceReconciliationTask.class);

    /**
     * The repository is looked up from the Spring context when the task object is constructed,
     * which happens in the submitting thread.
     */
    private BalanceReconciliationDetailRepository balanceDetailRepository = (BalanceReconciliationDetailRepository) SpringContextUtil
            .getBean(BalanceReconciliationDetailRepository.class);

    private List<BankQueryBalanceReconciliationRequest> requests;

    /**
     * Context built by the submitter; every request in the batch runs and logs under it.
     */
    private EBContext context;

    public QueryBalanceReconciliationTask(List<BankQueryBalanceReconciliationRequest> requests, EBContext context) {
        this.requests = requests;
        this.context = context;
    }


    public Object doBiz() {
        // The task runs on a pool thread, so the submitter's context is set again here before any
        // logging reads it.
        EBContext.setContext(context);
        MDCUtil.clearBussinessMDC();//清理上一笔业务留下的MDC标记
        MDCUtil.initMDC(context);
        MDC.put("bussiness_type", "bussiness_process");
        MDC.put("bankVersionID", context.getBankVersionID());
        logger.info("异步线程池处理同步反馈余额对账结果开始，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());

        // 批次处理,每个BankQueryBalanceReconciliationRequest存储的是当前账号与币别的查询参数等数据
        if(CollectionUtil.isNotEmpty(requests)) {
            // Currency and month come only from the first request, so every detail in the batch is
            // treated as sharing them. The month is the sync date formatted as a six-digit
            // year-month.
            String isoCurrency = requests.get(0).getDetail().getCurrency();
            String month = LocalDateUtil.formatDate(requests.get(0).getDetail().getSyncDate(), "yyyyMM");
            for (BankQueryBalanceReconciliationRequest request : requests) {
                try {
                    // Swapped to the bank currency for the bank call. save restores isoCurrency
                    // before writing, so the stored row keeps its original code.
                    request.getDetail().setCurrency(request.getHeader().getBankCurrency()); //明细存的币别改为银行币别
                    handle(request, month, isoCurrency);
                } catch(Exception ex) {
                    logger.info(ex.getMessage());
                }
            }
        }
        logger.info("异步线程池处理同步反馈余额对账结果结束，customID={},bankLoginID={}", context.getCustomID(), context.getBankLoginID());
        return null;
    }

    private void handle(BankQueryBalanceReconciliationRequest request, String month, String isoCurrency) {

        BalanceReconciliationDetail detail = request.getDetail();
        logger.info("开始账号{}在币别{}月份{}的同步余额对账结果", detail.getAccNo(), isoCurrency, month);

        /**
         * 每个线程均已Context为基础操作日志，不在内部变更Context
         */
        EBContext.setContext(context);
        EBContext.initParameter();
        MDC.put("subBizName", "queryBalanceReconciliation");

        // The implementation is chosen by the context's bank version ID and the request.
        IQueryBalanceReconciliation reconciliation = (IQueryBalanceReconciliation) BankBundleManager.getInstance().getImpl(context.getBankVersionID(),
                IQueryBalanceReconciliation.class, request);

        // 模板处理
        FEPAccess access = null;
        // Starts as the input detail, so save still has a row to write when the bank call throws
        // or the after-send path keeps the original.
        BalanceReconciliationDetail result = detail;
        try {
            MDC.put("bussiness_type", "bussiness_bank");
            access = FEPAccessUtil.access(context.getBankVersionID(),
                    context.getBankLoginID());
            EBBankQueryBalanceReconciliationResponse response = reconciliation.handle(request);
            // When the context records a throwable after sending, the response is ignored and the
            // original detail is marked UNKNOWN with that message. The empty bankStatus leaves the
            // stored bank status unchanged.
            if (EBContext.getContext().getThrowableAfterSend() != null) {
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                ReconciliationBusinessUtil.setBalanceReconciliationState(result, BalanceReconciliationState.UNKNOWN, "",
                        t.getMessage());
            } else {
                // On a clean call, the bank's detail replaces the input and becomes the row that
                // is saved.
                result = response.getDetail();
            }
        } catch (Exception ex) {
            // Any failure is rethrown as a service exception whose localized message names the
            // account, currency and month. The finally block still runs first.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("账号%1$s在币别%2$s月份%3$s的同步余额对账异常", "QueryBalanceReconciliationTask_0", "ebg-aqap-business"),
                            detail.getAccNo(), isoCurrency, month), ex);
        } finally {
            // The finally block runs in this order: release bank access, restore the process-level
            // MDC marker, then save. queryNum therefore grows on every attempt, whether it
            // succeeds or fails.
            FEPAccessUtil.release(access);
            MDC.put("bussiness_type", "bussiness_process");
            save(result, isoCurrency);
        }
    }

    /**
     * Restores the ISO currency and raises queryNum by one, for example from 2 to 3, then updates
     * a single-element list.
     */
    private void save(BalanceReconciliationDetail detail, String isoCurrency) {
        detail.setCurrency(isoCurrency);
        detail.setQueryNum(detail.getQueryNum() + 1);
        // 批量更新
        balanceDetailRepository.updateAll(Collections.singletonList(detail));
    }

}
