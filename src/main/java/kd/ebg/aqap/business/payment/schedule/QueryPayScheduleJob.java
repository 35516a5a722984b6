/*
 * Synchronises the bank status of payments that are still submitted or unknown by grouping them by
 * bank batch and handing each batch to a query thread pool. Records owned by this node are tried
 * first, with a cutoff of five minutes ago. Only when none are found does it look at records owned
 * by other nodes, with a cutoff of twenty minutes ago, and claim each batch through modifyOwnToMe
 * before submitting it. For each batch, submitQueryPay builds the EBContext and BankPayRequest
 * from the batch's first record. It skips the batch if that bank's pay channel is closed or the
 * batch's submit lock is held.
 */
package kd.ebg.aqap.business.payment.schedule;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankQueryPayTask;
import kd.ebg.aqap.business.payment.utils.PaymentAmountUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class QueryPayScheduleJob extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayScheduleJob.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // The MDC keys tag every log line of this run as scheduled and record whether schedule
        // logging is switched on.
        MDC.put("schedule", "true");
        MDC.put("scheduleLog", String.valueOf(SystemPropertyConfig.isScheduleLogOpen()));
        // Binds the incoming context to this thread, because submitQueryPay later reads the trace
        // id through RequestContext.get().
        RequestContext.set(requestContext);
        this.logger.monitorInfo("queryPay Schedule");
        // The global payment switch stops the whole run before any query; a disabled switch means
        // no record is read or claimed.
        boolean isPaymentAllowed = SystemPropertyConfig.PAYMENT_ALLOW.getCurrentValueAsBoolean();
        //1、判断是否允许支付
        if (!isPaymentAllowed) {
            this.logger.monitorInfo("Global param PAYMENT_ALLOW is not open");
            return;
        }
        // The cutoff and limitNum are passed to the query; limitNum caps how many records one run
        // picks up.
        LocalDateTime updateTime = LocalDateTime.now().minus(5, ChronoUnit.MINUTES);
        int limitNum = BusinessPropertyConfig.getQueryPayLimitNum();
        //2、当前服务器节点查询记录数(如果大于0，表示当前mservice集群中，只有当前mservice节点使用过接口)
        List<PaymentInfo> need2QueryPaymentInfos = PaymentInfoService.getInstance().selectByStatusAndOwnIsMe(
                PaymentState.SUBMITED.getId(), PaymentState.UNKNOWN.getId(), updateTime, limitNum);
        //2.1 当前服务器节点处理
        if (!need2QueryPaymentInfos.isEmpty()) {
            this.logger.monitorInfo("current mservice node exists paymentInfo, number=" + need2QueryPaymentInfos.size());
            process(need2QueryPaymentInfos, false);
        } else {
            //3、当前服务器节点无记录，但其他节点可能有，则其他节点捞取
            updateTime = LocalDateTime.now().minus(20, ChronoUnit.MINUTES);
            // Other nodes' records get the wider twenty-minute cutoff and are processed with
            // isModifyOwnToMe true, so ownership moves to this node before the bank is queried.
            need2QueryPaymentInfos = PaymentInfoService.getInstance().selectByStatusAndOwnIsNotMe(
                    PaymentState.SUBMITED.getId(), PaymentState.UNKNOWN.getId(), updateTime, limitNum);
            this.logger.monitorInfo("other mservice node exists paymentInfo, number=" + need2QueryPaymentInfos.size());
            process(need2QueryPaymentInfos, true);
        }
    }

    /**
     * 处理
     *
     * @param paymentInfos
     * @param isModifyOwnToMe 修改表记录status为SUBMITED或UNKNOWN的歸屬等于我自己
     */
    private void process(List<PaymentInfo> paymentInfos, boolean isModifyOwnToMe) {
        PaymentInfoService paymentInfoService = PaymentInfoService.getInstance();
        if (!paymentInfos.isEmpty()) {
            //分组，按bankBatchSeqID
            Map<String, List<PaymentInfo>> collect = paymentInfos.stream().collect(Collectors.groupingBy(PaymentInfo::getBankBatchSeqID));
            if (isModifyOwnToMe) {
                Iterator<Map.Entry<String, List<PaymentInfo>>> iterator = collect.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, List<PaymentInfo>> next = iterator.next();
                    String bankBatchSeqId = next.getKey();
                    List<PaymentInfo> infoList = next.getValue();
                    try {

                        this.logger.monitorInfo("try to modifyOwnToMe. bankBatchSeqId:{}", bankBatchSeqId);
                        // Only the records that modifyOwnToMe returns are submitted; an empty
                        // result means nothing in this batch was claimed, so it is skipped.
                        List<PaymentInfo> save = paymentInfoService.modifyOwnToMe(infoList, bankBatchSeqId);
                        if (!save.isEmpty()) {
                            submitQueryPay(save);
                        }

                    } catch (Throwable e) {
                        this.logger.monitorInfo("modifyOwnToMe error, bankBatchSeqId:" + bankBatchSeqId, e);
                    }
                }
            } else {
                for (Map.Entry<String, List<PaymentInfo>> entry : collect.entrySet()) {

                    this.logger.monitorInfo(String.format("submit to pay thread pool，batchSeqID = %s", entry.getKey()));
                    try {
                        // Same per-batch isolation as the claiming branch: an error is logged and
                        // the loop goes on to the next batch.
                        submitQueryPay(entry.getValue());
                    } catch (Throwable e) {
                        this.logger.monitorInfo("submit to queryPay thread pool error, batchSeqID = {}", entry.getKey());
                    }
                }
            }

        }
    }


    /**
     * 提交线程池
     *
     * @param paymentInfos
     */
    private void submitQueryPay(List<PaymentInfo> paymentInfos) {
        // The first record stands for the whole group: account, bank version, customer and both
        // batch ids all come from it.
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String accNo = paymentInfo.getAccNo();
        String bankVersion = paymentInfo.getBankVersionID();
        String bizType = paymentInfo.getBizType();
        String customerId = paymentInfo.getCustomID();
        String batchSeqId = paymentInfo.getBatchSeqId();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(accNo);
        bankAcnt.setBankLoginId(paymentInfo.getBankLoginID());
        bankAcnt.setBankVersionId(bankVersion);
        //构建Context，traceId为空时用系统毫秒代替
        String traceId = RequestContext.get().getTraceId();
        if (StringUtils.isEmpty(traceId)) {
            traceId = String.valueOf(System.currentTimeMillis());
        }
        // bizSeqID and loggerBatchNo carry the record's batch id and loggerDetailNo the bank batch
        // id, while the log biz and bank numbers are fresh 18-digit sequences.
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customerId).requestSeqID("")
                .bizName("queryPay").subBizName("").bankVersionID(bankVersion)
                .bankLoginID(paymentInfo.getBankLoginID())
                .bizSeqID(batchSeqId)
                .logBizSeqID(Sequence.gen18Sequence())
                .logRequestSeqID(traceId)
                .loggerBatchNo(batchSeqId)
                .loggerDetailNo(paymentInfo.getBankBatchSeqID())
                .loggerBankNo(Sequence.gen18Sequence())
                .schedule(true)
                .build();
        context.setBankAcnt(bankAcnt);
        // When the bank version's pay channel is closed, the batch is only logged and nothing is
        // submitted.
        if (!BankPropertyConfig.isBankPayAllow(bankVersion)) {
            logger.info("银行["+bankVersion+"]支付通道为关闭状态，不允许进行支付");
        }else{
            Map<String,String> runningParams = new HashMap<>(16);
            // Stored as the string "true" or "false", depending on the minute at the moment of
            // submitting.
            runningParams.put("isUserHandled", String.valueOf(isUserHandled()));
            context.setRunningParams(runningParams);
            // The context is put on the thread before the request is built, and the same context
            // object is passed to BankQueryPayTask.
            EBContext.setContext(context);

            logger.info("准备提交同步付款状态调度记录数："+paymentInfos.size());
            BankPayRequest request = prepareBankPayRequest(paymentInfos);

            // The login id used to pick the pool comes from the account that getHeader looked up,
            // not directly from the record.
            String bankLoginId = request.getHeader().getAcnt().getBankLoginId();
            String bankBatchSeqID = paymentInfo.getBankBatchSeqID();
            // A held submit lock for this bank batch means a query is already in progress, so no
            // second task is queued.
            if(CachePayStorage.checkSubmitLock(bankBatchSeqID)){
                logger.info(String.format("查询付款正在处理中，批次号为%s，查询付款任务不提交线程池",bankBatchSeqID));
            }else {
                //提交线程池
                logger.info(String.format("查询付款提交线程池（%s,%s）", customerId, bankLoginId));
                // Pools are chosen by customer and bank login id, so batches of different logins
                // do not share a pool.
                EBThreadPools.getQueryPayThreadPool(customerId, bankLoginId).submit(new BankQueryPayTask(request, context));
                logger.info("查询付款提交线程池:完成");
            }
        }
    }

    /**
     * 当前分钟数是否在1-9分钟之间
     *
     * @return
     */
    private boolean isUserHandled() {
        // Example: at 10:05 the minute is 5 and the result is true; at 10:00 or 10:10 it is false,
        // so 9 minutes of every hour count.
        LocalDateTime now = LocalDateTime.now();
        int minute = now.getMinute();
        return minute>=1 && minute<=9;
    }

    private BankPayRequest prepareBankPayRequest(List<PaymentInfo> paymentInfos) {
        BankPayRequest bankPayRequest = new BankPayRequest();
        // For an empty list the request stays bare, with no infos, totals or header.
        if (paymentInfos.size() > 0) {
            PaymentInfo info = paymentInfos.get(0);
            bankPayRequest.setPaymentInfos(paymentInfos);
            bankPayRequest.setTotalCount(paymentInfos.size());
            // The total amount is summed over all records of the batch by PaymentAmountUtils.
            bankPayRequest.setTotalAmount(PaymentAmountUtils.getTotalAmount(paymentInfos));
            bankPayRequest.setBankBatchSeqID(info.getBankBatchSeqID());
            bankPayRequest.setHeader(getHeader(info));
        }
        return bankPayRequest;
    }

    private BankHeader getHeader(PaymentInfo info) {
        BankHeader header = new BankHeader();
        // The account record supplies the currency below and becomes the header's account.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), info.getCustomID());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        // The account currency is converted into the bank's own currency code for this bank
        // version and customer.
        String bankCurrency = CurrencyUtils.convert2Bank(
                acnt.getCurrency(),
                info.getBankVersionID(),
                info.getCustomID());
        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        // The header's bizSeqID is the bank batch id, while logBizSeqID is the record's batch seq
        // id.
        header.setBizSeqID(info.getBankBatchSeqID());
        header.setLogBizSeqID(info.getBatchSeqID());
        // The log request id and request seq id are fresh on every call, so each query request
        // gets its own ids.
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));
        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankQueryPayTask");
        header.setClientVersion("1.0");
        return header;
    }


}
