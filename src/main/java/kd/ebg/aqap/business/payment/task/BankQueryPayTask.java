/*
 * Queries the bank for the status of one payment batch and stores what comes back. doBiz hands the
 * request and context to submitQueryPay. On automatic runs, that method first drops payments that
 * reached the sync limit, were not yet sent, or were synced within the interval. It then takes the
 * per-bank lock, rechecks the channel, calls the IQueryPay implementation named by the first
 * payment, and stamps, counts and saves the results. It may then trigger the linked-pay next step,
 * and finally releases the batch's cache entry.
 */
package kd.ebg.aqap.business.payment.task;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.LinkPayStepHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.properties.BusinessPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;

import org.slf4j.MDC;

/**
 * 单笔查询
 */
public class BankQueryPayTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BankQueryPayTask.class);

    public static final String LINK_PAY = "linkpay";

    /**
     * Both are set by the constructor and only used by doBiz, which passes them to submitQueryPay.
     */
    private BankPayRequest request;
    private EBContext context;

    public BankQueryPayTask(BankPayRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // Null means the query was skipped or failed; otherwise the response carries the request's
        // payment list.
        EBBankPayResponse response = submitQueryPay(request, context);
        return response;
    }


    /**
     * 提交查询付款请求
     *
     * @param request 支付请求内容
     * @param context 客户端上下文
     */
    public EBBankPayResponse submitQueryPay(BankPayRequest request, EBContext context) {
        // 判断支付通道是否关闭
        AccessUtils.checkPaymentAllowed(context);
        // The bank batch ID doubles as the key released from CachePayStorage in the outer finally.
        String bizSeqID = request.getBankBatchSeqID();
        context.setBizSeqID(bizSeqID);
        context.setBizName("queryPay");
        // Installs the context for this thread; the later check of getThrowableAfterSend reads it
        // back through EBContext.getContext().
        EBContext.setContext(context);
        try {
            MDCUtil.clearBussinessMDC();
            MDCUtil.initMDC(context);
            MDC.put("bussiness_type", "bussiness_process");
            logger.infoIndex("开始进行同步付款业务处理,{}", bizSeqID);
            logger.info("开始同步付款状态");
            // A missing parameter parses as false, so the call is treated as automatic and all the
            // filters below apply.
            boolean isUserHandled = Boolean.parseBoolean(RequestContextUtils.getRunningParam("isUserHandled"));

            int limitNum = BusinessPropertyConfig.getQueryPayLimitNum();

            // 只监控同步次数未达上限的付款
            List<PaymentInfo> paymentInfos = request.getPaymentInfos();
            if (!isUserHandled) {
                // A null count counts as never synced; with a limit of 5, a count of 4 is kept and
                // a count of 5 is dropped.
                paymentInfos = paymentInfos.stream().filter(info -> info.getSyncCount() == null || info.getSyncCount() < limitNum).collect(Collectors.toList());
                if (paymentInfos.isEmpty()) {
                    logger.info("银行批次号：{}, 同步次数：{}, 允许的最大同步次数：{}",
                            request.getPaymentInfos().get(0).getBankBatchSeqID(),
                            request.getPaymentInfos().get(0).getSyncCount(),
                            limitNum);
                    return null;
                }

                // Only the first remaining entry's status decides whether the whole list may be
                // queried.
                PaymentState state = PaymentState.getEnumById(paymentInfos.get(0).getStatus());
                if (PaymentState.PACKAGED == state || PaymentState.INITIAL == state) {
                    logger.info("当前付款信息还未提交到银行，不允许从银行查询付款状态");
                    return null;
                }

                LocalDateTime lastQueryTime = paymentInfos.get(0).getLastSyncTime();

                int sec = this.getQueryPayIntervalSec();

                // With a 300-second interval and a last sync at 10:00:00, a run at 10:03 gives
                // 09:58, which is before 10:00, so it is skipped; a run at 10:06 gives 10:01 and
                // proceeds.
                if (Objects.nonNull(lastQueryTime) && LocalDateTime.now().minusSeconds(sec).isBefore(lastQueryTime)) {
                    logger.info(sec + "秒内已经从银行同步过了,本次不再从银行查询");
                    return null;
                }
            }
            // Set only by the catch below; it stops the sync count from growing for this run.
            boolean isException = false;

            // Result starts as the local list, so on any failure those same entries are still
            // stamped and saved.
            List<PaymentInfo> result = null;

            String bankVersionID = context.getBankVersionID();

            String implClassName = paymentInfos.get(0).getQueryImplClassName();
            IQueryPay queryPay = BankBundleManager.getInstance().getImplByClassName(bankVersionID,
                    IQueryPay.class, implClassName);

            // Applied before the bank call, so the saved entries carry these changes even if the
            // query fails.
            EBGBusinessUtils.setPaymentUpdateTimeAndStatus(paymentInfos, LocalDateTime.now());
            result = paymentInfos;

            // The request now holds only the filtered entries, which is what the bank
            // implementation and the returned response see.
            request.setPaymentInfos(paymentInfos);
            FEPAccess access = null;
            try {
                EBContext.initParameter();
                MDC.put("bussiness_type", "bussiness_bank");
                logger.info("查询付款状态任务准备获取分布式锁，付款批次号{}", paymentInfos.get(0).getBatchSeqID());
                // The lock is keyed by bank version and login ID; the finally below releases it
                // whether or not this call succeeded.
                access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());

                // 再次判断支付通道是否关闭
                if (!AccessUtils.isPaymentAllowed(context)) {
                    // The channel may close while waiting for the lock; this throw is caught below
                    // and marks the run as failed.
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("支付通道关闭,禁止查询付款状态",
                            "BankQueryPayTask_0", "ebg-aqap-business"));
                }

                logger.info("付款批次号{}成功获取分布式锁，", paymentInfos.get(0).getBatchSeqID());
                EBBankPayResponse response = queryPay.queryPay(request);

                if (EBContext.getContext().getThrowableAfterSend() != null) {
                    Throwable t = EBContext.getContext().getThrowableAfterSend();
                    // An error after sending means the bank may have acted, so entries become
                    // UNKNOWN and the local list is saved.
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, MultiLang.getUnknownStatusTip(), "", t.getMessage());
                } else {
                    if (response == null) {
                        // Both empty-response cases throw into the catch, so isException is set
                        // and result stays the local list.
                        throw new IllegalStateException(MultiLang.getReturnNotEmptyTip());
                    }
                    if (response.getPaymentInfos() == null) {
                        throw new IllegalStateException(ResManager.loadKDString("返回的 付款明细不能为空值",
                                "BankQueryPayTask_1", "ebg-aqap-business"));
                    }
                    result = response.getPaymentInfos();
                }
            } catch (Throwable e) {
                MDC.put("bussiness_type", "bussiness_process");
                isException = true;
                logger.error("查询付款过程中出现异常", e);
            } finally {
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }

            LocalDateTime queryTime = LocalDateTime.now();
            // The loop covers either the bank's returned list or the local list, depending on the
            // outcome above.
            for (PaymentInfo info : result) {
                info.setLastSyncTime(queryTime);
                info.setUpdateTime(queryTime);
                info.setLastSyncRequestReq(context.getRequestSeqID());

                // 手动发起的同步不计入同步次数
                // 只累加监控时间内且未出现异常的同步次数
                if (!isUserHandled && isWorkingTime() && !isException) {
                    info.addSyncCount();
                }

                if (info.getStatus() == PaymentState.SUCCESS.getId()) {
                    info.setPayFinishDate(LocalDate.now());
                }
            }

            PaymentInfoService.getInstance().save(result);
            // The sub-business name is compared case-insensitively, and the next step gets a copy
            // of the saved list.
            if ("linkPay".equalsIgnoreCase(context.getSubBizName())) {
                // 关联付款下一步调用
                List<PaymentInfo> linkPaymentInfos = new ArrayList<>(result);
                LinkPayStepHelper.doNextStep(linkPaymentInfos);
            }
            EBBankPayResponse response = new EBBankPayResponse();
            response.setHeader(request.getHeader());
            // The list comes from the request (the filtered entries), not from the bank response.
            response.setPaymentInfos(request.getPaymentInfos());
            response.setBankBatchSeqID(request.getBankBatchSeqID());
            return response;
        } catch (Throwable e) {
            // Errors after the opening channel check become a null return; that check's own
            // exception reaches the caller.
            logger.error("查询付款异常", e);
        } finally {
            // Runs on every path inside the outer try, including the early null returns.
            CachePayStorage.release(bizSeqID);
        }
        return null;
    }


    // 是否是监控时间范围内，周1~周5, 6:00~17:59
    private boolean isWorkingTime() {
        // getDayOfWeek runs from 1 (Monday) to 7 (Sunday); hours 6 to 17 inclusive, so 17:59
        // counts and 18:00 does not.
        LocalDateTime now = LocalDateTime.now();
        int hour = now.getHour();
        int week = now.getDayOfWeek().getValue();
        return week >= 1 && week <= 5 && hour >= 6 && hour <= 17;
    }


    // 查询付款同步时间限制（秒）
    private int getQueryPayIntervalSec() {
        // Seconds that must pass after lastSyncTime before an automatic run queries again.
        return SystemPropertyConfig.getQueryPayTimeLimit();
    }

}
