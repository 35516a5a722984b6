/*
 * Dispatches pending reconciliation details to thread pools, one pool per tenant and bank login
 * ID. async receives details already grouped by bank login ID and calls submit for each group.
 * submit builds a fresh scheduled EBContext that carries over the caller's sequence and logger
 * numbers, and installs it as the current context. It then derives one BankHeader from the group's
 * first detail, wraps each detail in a request and queues a QueryBalanceReconciliationTask.
 * getCacheKey separately forms a cache key per account, currency and month.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.task.QueryBalanceReconciliationTask;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryReconciliationUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryReconciliationUtil.class);

    private static String CACHE_PREFIX = "balance_rec";

    /**
     * 获取余额对账缓存的Key
     *
     * @param accNo    账号
     * @param currency 币别
     * @param monthStr 月份
     * @return key
     */
    public static String getCacheKey(String accNo, String currency, String monthStr) {
        // Joins the parts with underscores, so ("123", "USD", "M1") gives
        // "balance_rec_123_USD_M1". A null part appears as "null".
        return CACHE_PREFIX + "_" + accNo + "_" + currency + "_" + monthStr;
    }

    /**
     * An empty map submits nothing. Each list in the map must be non-empty, because submit reads
     * its first element.
     */
    public void async(Map<String, List<BalanceReconciliationDetail>> groupMap) {
        if (!groupMap.isEmpty()) {
            logger.info("当前有{}个前置机存在账号需同步余额对账",groupMap.size());
            Iterator<Map.Entry<String, List<BalanceReconciliationDetail>>> iterators = groupMap.entrySet().iterator();
            while (iterators.hasNext()) {
                Map.Entry<String, List<BalanceReconciliationDetail>> entry = iterators.next();
                submit(entry.getKey(), entry.getValue());
            }
        }
    }

    // 按bankLoginID提交各自的线程池
    private void submit(String bankLoginID, List<BalanceReconciliationDetail> details) {
        String bizType = "queryBalanceReconciliation";
        String customId = RequestContext.get().getTenantId();
        String traceId = RequestContext.get().getTraceId();
        // Falls back to the current epoch milliseconds when the request carries no trace ID.
        if (StringUtils.isEmpty(traceId)) {
            traceId = String.valueOf(System.currentTimeMillis());
        }
        logger.info("当前节点处理同步反馈余额对账结果traceId为" + traceId);
        // The caller must already have a context. Its batch, detail and bank logger numbers are
        // copied so the task's logs link to the caller's.
        EBContext oldContext = EBContext.getContext();
        // The bank version is taken from the first detail, so every detail in the group is
        // expected to share it.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .requestSeqID("")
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
        // The context carries an account with an empty number instead of any single detail's
        // account, because one context serves the whole group.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo("");
        context.setBankAcnt(bankAcnt);
        EBContext.setContext(context);
        BankHeader header = new BankHeader();
        header.setBizType(bizType);
        header.setSubBizType(bizType);
        // Converted once from the first detail's currency. Every request in the group gets this
        // bank currency in its shared header.
        String bankCurrency = CurrencyUtils.convert2Bank(details.get(0).getCurrency(), context.getBankVersionID(), context.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setCustomerID(customId);
        // Every request shares the same header instance.
        List<BankQueryBalanceReconciliationRequest> requests = buildQueryBankBalanceReconciliationRequests(details, header);
        logger.info(String.format("同步反馈余额对账结果提交线程池（%s,%s）", customId, bankLoginID));
        // submit returns once the task is queued, so results are fetched and saved later on the
        // pool thread for this tenant and bank login ID.
        EBThreadPools.getQueryBalanceReconciliationThreadPool(customId, bankLoginID)
                .submit(new QueryBalanceReconciliationTask(requests, context));
        logger.info("提交同步反馈余额对账结果线程池成功（{},{}）", customId, bankLoginID);
    }

    /**
     * Builds one request per detail, in input order, all pointing at the given header.
     */
    List<BankQueryBalanceReconciliationRequest> buildQueryBankBalanceReconciliationRequests(
            List<BalanceReconciliationDetail> details, BankHeader header) {
        List<BankQueryBalanceReconciliationRequest> result = new ArrayList<>(details.size());
        // 当前上下文数据和反馈Request
        for (BalanceReconciliationDetail detail : details) {
            BankQueryBalanceReconciliationRequest request = new BankQueryBalanceReconciliationRequest();
            result.add(request);
            request.setHeader(header);
            request.setDetail(detail);
        }
        return result;
    }

}
