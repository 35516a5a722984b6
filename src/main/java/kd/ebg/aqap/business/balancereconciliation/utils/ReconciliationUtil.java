/*
 * Queues balance-reconciliation feedback work per bank login. async receives details grouped by
 * login ID; for each group, submit builds a scheduled context and one bank request per detail,
 * then hands a BalanceReconciliationTask to that tenant-and-login thread pool. The tenant and
 * trace ID come from the calling thread's RequestContext, and the sequence and log IDs are copied
 * from the thread's current EBContext. getCacheKey delegates to the query-side utility, so both
 * sides share one key.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.task.BalanceReconciliationTask;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class ReconciliationUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationUtil.class);

    /**
     * 获取余额对账缓存的Key（与同步余额对账结果共用同一个Key）
     */
    public static String getCacheKey(String accNo, String currency, String monthStr) {
        return QueryReconciliationUtil.getCacheKey(accNo, currency, monthStr);
    }

    /**
     * An empty map does nothing. Each list needs at least one detail, because submit reads the
     * first one for the bank version and currency.
     */
    public void async(Map<String, List<BalanceReconciliationDetail>> groupMap) {
        if (!groupMap.isEmpty()) {
            logger.info("当前有{}个前置机存在账号需反馈余额对账", groupMap.size());
            Iterator<Map.Entry<String, List<BalanceReconciliationDetail>>> iterators = groupMap.entrySet().iterator();
            while (iterators.hasNext()) {
                Map.Entry<String, List<BalanceReconciliationDetail>> entry = iterators.next();
                submit(entry.getKey(), entry.getValue());
            }
        }
    }

    // 按bankLoginID提交各自的线程池
    private void submit(String bankLoginID, List<BalanceReconciliationDetail> details) {
        String bizType = "balanceReconciliation";
        String customId = RequestContext.get().getTenantId();
        String traceId = RequestContext.get().getTraceId();
        if (StringUtils.isEmpty(traceId)) {
            // With no trace ID, the current time in milliseconds is used instead; the value is
            // only logged here.
            traceId = String.valueOf(System.currentTimeMillis());
        }
        logger.info("当前节点处理反馈余额对账traceId为" + traceId);
        // Supplies the sequence and log IDs for the new context. For the second and later groups
        // this is the previous group's context, whose copied IDs hold the same values.
        EBContext oldContext = EBContext.getContext();
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .bizName(bizType)
                .subBizName(bizType)
                .bankVersionID(details.get(0).getBankVersionID())
                .bankLoginID(bankLoginID)
                .bizSeqID(oldContext.getBizSeqID())
                .requestSeqID(oldContext.getRequestSeqID())
                .logBizSeqID(oldContext.getLogBizSeqID())
                .logRequestSeqID(oldContext.getLogRequestSeqID())
                .loggerBatchNo(oldContext.getLogger_batch_no())
                .loggerDetailNo(oldContext.getLogger_detail_no())
                .loggerBankNo(oldContext.getLogger_bank_no())
                .schedule(true).build();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo("");
        context.setBankAcnt(bankAcnt);
        // Replaces this thread's context with the new one and does not restore the earlier one, so
        // code running on this thread after async sees the last submitted group's context.
        EBContext.setContext(context);
        // One header is shared by every request in this group. Its bank currency is converted from
        // the first detail's currency using the group's bank version and the tenant, so all
        // details of a login get that one currency.
        BankHeader header = new BankHeader();
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        String bankCurrency = CurrencyUtils.convert2Bank(details.get(0).getCurrency(), context.getBankVersionID(), context.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setCustomerID(customId);
        List<BankBalanceReconciliationRequest> requests = new ArrayList<>(details.size());
        for (BalanceReconciliationDetail detail : details) {
            BankBalanceReconciliationRequest request = new BankBalanceReconciliationRequest();
            request.setHeader(header);
            request.setDetail(detail);
            requests.add(request);
        }
        logger.info(String.format("反馈余额对账提交线程池（%s,%s）", customId, bankLoginID));
        // The pool is chosen by tenant and login. The submission does not wait for the task, so
        // the success log below only means the task was queued.
        EBThreadPools.getBalanceReconciliationThreadPool(customId, bankLoginID)
                .submit(new BalanceReconciliationTask(requests, context));
        logger.info("提交反馈余额对账线程池成功（{},{}）", customId, bankLoginID);
    }
}
