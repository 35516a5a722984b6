/*
 * Scheduled task that pushes packaged payments to the banks. execute checks the global payment
 * switch and sets submitting payments of invalid nodes to unknown. It then loads packaged payments
 * updated in the last eight hours; only when there are none does it load other nodes' packaged
 * payments within a time window and take them over. process splits the payments into bank batches.
 * submitPay builds the logging context and a BankPayRequest per batch and hands them to a pay
 * thread pool keyed by customer and bank login, unless the bank's channel is closed or the batch
 * holds a submit lock.
 */
package kd.ebg.aqap.business.payment.schedule;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.task.BankPayTask;
import kd.ebg.aqap.business.payment.utils.PaymentAmountUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.services.EBGNodeService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.framework.utils.CurrencyUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 付款调度任务，完成以下功能：<br/>
 * 1、把失效节点中提交中的付款修改为未确认。 <br/>
 * 2、把本节点8小时内已打包但未提交的付款按批次提交银行。 <br/>
 * 3、本节点没有待提交的付款时，把其他节点超过<b>30分钟</b>未提交的付款归己后提交银行。
 */
public class PayScheduleJob extends AbstractTask {
    EBGLogger logger = EBGLogger.getInstance().getLogger(PayScheduleJob.class);

    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // Binds the scheduler's context to this thread; submitPay later reads the trace ID through
        // RequestContext.get().
        RequestContext.set(requestContext);
        logger.info("付款调度 tenantid=" + requestContext.getTenantId());
        logger.info("付款调度 accountid=" + requestContext.getAccountId());
        boolean isPaymentAllowed = SystemPropertyConfig.PAYMENT_ALLOW.getCurrentValueAsBoolean();
        // When the system-wide switch is off, nothing changes, not even the invalid-node update
        // below.
        if (!isPaymentAllowed) {
            logger.info("支付通道为关闭状态，不允许进行支付");
            return;
        }
        PaymentInfoService paymentInfoService= PaymentInfoService.getInstance();
        logger.info("付款调度—>修改失效节点的付款提交中为未确认");
        EBGNodeService ebgNodeService = SpringContextUtil.getBean(EBGNodeService.class);
        List<String> nonExistences = ebgNodeService.getInValidNodes();
        // Runs on every execution where payment is allowed, before either query, whether or not
        // anything is submitted afterwards.
        paymentInfoService.updateInvalidNodesFromSubmittingToUnknown(nonExistences);

        logger.info("付款调度—>查询8小时内已打包状态的付款信息，发起付款请求");
        // Eight hours before now; only packaged payments updated after this point are returned
        // here.
        LocalDateTime limitTime = LocalDateTime.now().minus(8, ChronoUnit.HOURS);
        List<PaymentInfo> paymentInfos = paymentInfoService
                .findByStatusAndUpdateTimeAfterAndEbgID(PaymentState.PACKAGED.getId(), limitTime);
        if(!paymentInfos.isEmpty()) {
            logger.info(String.format("获取到本节点未提交的付款：%d条", paymentInfos.size()));
            process(paymentInfos, false);
        } else {
            logger.info("付款调度—>查询非本节点的，但是上次更新时间超过30分钟的付款");
            LocalDateTime nowTime = LocalDateTime.now();
            LocalDateTime beginTime = nowTime.minus(30, ChronoUnit.MINUTES);
            // Both bounds count back from the same instant. At 12:00, beginTime is 11:30 and
            // endTime 04:00, and they are passed in that order.
            LocalDateTime endTime = nowTime.minus(8, ChronoUnit.HOURS);
            paymentInfos = paymentInfoService
                    .findByStatusAndInsertTimeBetweenAndEbgIDNot(PaymentState.PACKAGED.getId(), beginTime, endTime);
            if(!paymentInfos.isEmpty()) {
                logger.info(String.format("获取到其他节点未提交的付款:%d条", paymentInfos.size()));
                process(paymentInfos, true);
            }
        }
    }

    /**
     * isModifyOwnToMe selects the take-over path, where each batch is first claimed through
     * modifyOwnToMe and only the payments it returns are submitted.
     */
    private void process(List<PaymentInfo> paymentInfos, boolean isModifyOwnToMe) {
        PaymentInfoService paymentInfoService=PaymentInfoService.getInstance();
        List<PaymentInfo> list;
        if (!paymentInfos.isEmpty()) {
            logger.info("付款调度处理->按照付款批次号分组");
            // Each map entry becomes one bank request; the order in which batches are visited is
            // not defined by groupingBy.
            Map<String, List<PaymentInfo>> collect =
                    paymentInfos.stream()
                            .collect(Collectors.groupingBy(PaymentInfo::getBankBatchSeqID));

            if (isModifyOwnToMe) {
                Iterator<Entry<String, List<PaymentInfo>>> iterator =
                        collect.entrySet().iterator();

                while (iterator.hasNext()) {
                    Entry<String, List<PaymentInfo>> next = iterator.next();
                    String bankBatchSeqId = next.getKey();
                    List<PaymentInfo> infoList = next.getValue();

                    try {
                        logger.info("尝试修改其他节点的付款所有者为本节点. bankBatchSeqId:{}", bankBatchSeqId);
                        list = paymentInfoService.modifyOwnToMe(infoList, bankBatchSeqId);
                        // An empty result means nothing of this batch was claimed, so nothing is
                        // submitted. An exception is only logged, and the loop continues with the
                        // next batch.
                        if (!list.isEmpty()) {
                            submitPay(list);
                        }
                    } catch (Exception e) {
                        logger.info("尝试处理其他节点的付款失败, bankBatchSeqId:{}", bankBatchSeqId);
                    }
                }
            } else {
                for (Entry<String, List<PaymentInfo>> entry : collect.entrySet()) {
                    logger.info(String.format("付款提交线程池，批次号为%s", entry.getKey()));
                    submitPay(entry.getValue());
                }
            }
        }
    }

    /**
     * Header and context values come from the first payment alone, so the list must be non-empty
     * and is treated as sharing customer, account, login and bank version.
     */
    private void submitPay(List<PaymentInfo> paymentInfos) {
        PaymentInfo paymentInfo = paymentInfos.get(0);
        String bankVersion = paymentInfo.getBankVersionID();
        String bizType = paymentInfo.getBizType();
        String customerId = paymentInfo.getCustomID();
        String batchSeqId = paymentInfo.getBatchSeqId();
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo(paymentInfo.getAccNo());
        bankAcnt.setBankLoginId(paymentInfo.getBankLoginID());
        bankAcnt.setBankVersionId(bankVersion);

        String traceId = RequestContext.get().getTraceId();
        if (StringUtils.isEmpty(traceId)) {
            // With no trace ID on the request context, the current time in milliseconds becomes
            // the log request sequence.
            traceId = String.valueOf(System.currentTimeMillis());
        }
        logger.info("当前节点处理提交付款traceId为" + traceId);
        String subBizType = bizType;
        // A non-empty linkpay type sets the sub business name to linkPay in this context only; the
        // header built later keeps the payment's own subBizType.
        if (StringUtils.isNotEmpty(paymentInfo.getLinkpayType()))
            subBizType = "linkPay";

        EBContext context = EBContext.builder().createTime(System.currentTimeMillis())
                .customID(customerId).requestSeqID("").bizName(bizType).subBizName(subBizType)
                .bankVersionID(bankVersion).bankLoginID(paymentInfo.getBankLoginID())
                .bizSeqID(batchSeqId).logBizSeqID(Sequence.gen18Sequence())
                .logRequestSeqID(traceId).loggerBatchNo(batchSeqId).loggerDetailNo(paymentInfo.getBankBatchSeqID())
                .loggerBankNo(paymentInfo.getBankBatchSeqID()).build();
        context.setBankAcnt(bankAcnt);
        // The context is set on the thread before the bank switch check, so it remains set even
        // when submission stops there.
        EBContext.setContext(context);

        // 判断一下该银行支付通道是否允许进行支付
        if (!BankPropertyConfig.isBankPayAllow(bankVersion)) {
            logger.info("银行["+bankVersion+"]支付通道为关闭状态，不允许进行支付");
            return;
        }

        logger.info("准备提交付款调度记录数：" + paymentInfos.size());
        logger.info("埋点1：生成银行付款请求BankPayRequest");

        // Built, including the account lookup in getHeader, before the lock check below, so a
        // locked batch still costs that lookup.
        BankPayRequest request = prepareBankPayRequest(paymentInfos);

        String bankLoginId = request.getHeader().getAcnt().getBankLoginId();
        String bankBatchSeqID = paymentInfo.getBankBatchSeqID();
        // A batch holding the submit lock is skipped without error and its payments are left
        // unchanged by this execution.
        if(CachePayStorage.checkSubmitLock(bankBatchSeqID)){
            logger.info(String.format("付款正在处理中，批次号为%s，付款任务不提交付款线程池", bankBatchSeqID));
            return;
        }
        logger.info(String.format("付款提交线程池（%s,%s）", customerId, bankLoginId));
        // The pool is picked by customer and by the bank login of the account loaded in getHeader,
        // not the login copied onto bankAcnt above.
        EBThreadPools.getPayThreadPool(customerId, bankLoginId).submit(new BankPayTask(request, context));
        logger.info("付款提交线程池:完成");
    }

    private BankPayRequest prepareBankPayRequest(List<PaymentInfo> paymentInfos) {
        BankPayRequest bankPayRequest = new BankPayRequest();

        // An empty list yields a request with no payments, counts or header.
        if (paymentInfos.size() > 0) {
            PaymentInfo info = paymentInfos.get(0);
            bankPayRequest.setPaymentInfos(paymentInfos);
            bankPayRequest.setTotalCount(paymentInfos.size());
            bankPayRequest.setTotalAmount(PaymentAmountUtils.getTotalAmount(paymentInfos));
            bankPayRequest.setBankBatchSeqID(info.getBankBatchSeqID());
            bankPayRequest.setHeader(getHeader(info));
        }
        return bankPayRequest;
    }

    private BankHeader getHeader(PaymentInfo info) {
        BankHeader header = new BankHeader();

        // Looks up the stored account by the payment's account number and customer. Its currency,
        // converted for this bank version and customer, becomes the header currency, so the
        // account must exist.
        BankAcnt acnt = BankAcntService.getInstance().selectByCustomIDAndAccNo(info.getAccNo(), info.getCustomID());
        String bankVersionID = info.getBankVersionID();
        String bankLoginID = info.getBankLoginID();
        String bankCurrency = CurrencyUtils.convert2Bank(acnt.getCurrency(), info.getBankVersionID(), info.getCustomID());

        header.setCustomerID(info.getCustomID());
        header.setBankCurrency(bankCurrency);
        header.setBankLoginID(bankLoginID);
        header.setBankVersionID(bankVersionID);
        header.setBizType(info.getBizType());
        header.setSubBizType(info.getSubBizType());
        // bizSeqID carries the bank batch number while logBizSeqID carries the payment's batch
        // number; requestSeqID is a new sequence on each call.
        header.setBizSeqID(info.getBankBatchSeqID());
        header.setLogBizSeqID(info.getBatchSeqID());
        header.setLogRequestSeqID(String.valueOf(System.currentTimeMillis()));

        header.setRequestSeqID(Sequence.genSequence());
        header.setAcnt(acnt);
        header.setClientName("ebc_bankPayTask");
        header.setClientVersion("1.0");

        logger.info("埋点2：组装银行付款请求头完成");
        return header;
    }
}
