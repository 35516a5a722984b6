/*
 * Submits one bank batch of packaged payments to the bank plugin as a task. submitPay first claims
 * the records still PACKAGED in storage by switching them to SUBMITTING. It then resolves the
 * plugin from the first record's implementation class and calls it under front-end access.
 * Failures map the records to FAIL, UNKNOWN or back to PACKAGED; the final records are saved, and
 * link payments go on to their next step. The pay cache entry for the batch is released in a
 * finally, and every error ends as a logged null return.
 */
package kd.ebg.aqap.business.payment.task;

import com.google.common.base.Preconditions;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.LinkPayStepHelper;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBLoginAccessException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.task.AbstractTask;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

/**
 * 付款：把一个银行批次的已打包付款提交银行
 */
public class BankPayTask extends AbstractTask {

    EBGLogger logger = EBGLogger.getInstance().getLogger(BankPayTask.class);

    private BankPayRequest request;
    private EBContext context;

    public BankPayTask(BankPayRequest request, EBContext context) {
        this.request = request;
        this.context = context;
    }

    @Override
    public Object doBiz() {
        // submitPay catches Throwable, so a failure reaches the task framework only as a null
        // result.
        return submitPay(request, context);
    }

    public EBBankPayResponse submitPay(BankPayRequest request, EBContext context) {
        String bizSeqID = request.getBankBatchSeqID();
        // Set first, so that code reading EBContext.getContext(), such as the after-send throwable
        // check below, sees this task's context.
        EBContext.setContext(context);
        try {
            MDCUtil.clearBussinessMDC();
            MDCUtil.initMDC(context);
            MDC.put("bussiness_type", "bussiness_process");
            logger.infoIndex("开始进行付款业务处理,{}", bizSeqID);
            // A missing or empty list returns null with no state change; the outer finally still
            // releases the cache entry.
            if (request.getPaymentInfos() == null || request.getPaymentInfos().isEmpty()) {
                return null;
            }
            logger.info("开始付款业务,总记录数：{}条", request.getPaymentInfos().size());
            String bankVersionID = context.getBankVersionID();
            // 本任务改为提交中的付款
            List<PaymentInfo> infos = null;
            List<PaymentInfo> result = null;
            FEPAccess access = null;
            try {
                EBContext.initParameter();
                MDC.put("bussiness_type", "bussiness_bank");
                // Access is taken before the channel check, so the inner finally releases it even
                // when that check throws.
                access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());
                // 支付通道关闭时付款保持已打包状态
                AccessUtils.checkPaymentAllowed(context);
                // Claiming happens after the channel check. If the check throws, infos is still
                // null, the catch changes no state and the payments stay PACKAGED.
                infos = toSubmitting(request.getPaymentInfos(), context);
                // An empty claim means another node has already moved these records on, so this
                // node stops without calling the bank.
                if (infos.isEmpty()) {
                    logger.info("付款状态修改为提交中失败，可能是其他节点处理过的请求.bankBatchSeqId:{}", bizSeqID);
                    return null;
                }
                // The plugin receives only the claimed records, already in the SUBMITTING state.
                request.setPaymentInfos(infos);
                // All claimed records are treated as using the first record's implementation
                // class.
                String implClassName = infos.get(0).getImplClassName();
                IPay pay = BankBundleManager.getInstance().getImplByClassName(bankVersionID, IPay.class, implClassName);
                if (pay == null) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString(
                            "银行版本[%1$s]中没有付款实现%2$s", "BankPayTask_0", "ebg-aqap-business"), bankVersionID, implClassName));
                }
                logger.info("银行插件的实现类为：{}", pay.getClass());
                // The plugin's precheck runs before pay. An exception from either one goes to the
                // catch below, which marks the claimed records failed, or PACKAGED on a
                // login-access error.
                pay.preCheckInterface(request);
                EBBankPayResponse response = pay.pay(request);
                MDC.put("bussiness_type", "bussiness_process");
                // A throwable recorded after sending means the message had already left, so the
                // bank's outcome cannot be assumed.
                Throwable t = EBContext.getContext().getThrowableAfterSend();
                if (t != null) {
                    // 报文发出后出现异常，结果未知；前置机连接未建立时报文未发出，付款失败
                    logger.error("付款过程中出现异常", t);
                    // Only an EBServiceException whose error code equals
                    // ProxyCreateConnectionException, ignoring case, counts as never sent and is
                    // marked FAIL. Any other recorded throwable marks the records UNKNOWN and
                    // keeps its message.
                    if (t instanceof EBServiceException
                            && "ProxyCreateConnectionException".equalsIgnoreCase(((EBServiceException) t).getErrorCode())) {
                        EBGBusinessUtils.setPaymentState(infos, PaymentState.FAIL, t.getMessage(), "", "");
                    } else {
                        EBGBusinessUtils.setPaymentState(infos, PaymentState.UNKNOWN, MultiLang.getUnknownStatusTip(), "", t.getMessage());
                    }
                } else {
                    // A normal return must carry a response with a non-null list. A null fails
                    // checkState, and the resulting IllegalStateException is caught below and
                    // treated as a payment failure.
                    Preconditions.checkState(Objects.nonNull(response), MultiLang.getReturnNotEmptyTip());
                    Preconditions.checkState(Objects.nonNull(response.getPaymentInfos()), ResManager.loadKDString(
                            "返回的付款明细不能为空", "BankPayTask_1", "ebg-aqap-business"));
                    result = response.getPaymentInfos();
                }
            } catch (Exception e) {
                MDC.put("bussiness_type", "bussiness_process");
                logger.error("付款过程中出现异常", e);
                if (infos != null && !infos.isEmpty()) {
                    // A login-access failure counts as not submitted, so the records return to
                    // PACKAGED for a later attempt.
                    if (e instanceof EBLoginAccessException) {
                        EBGBusinessUtils.setPaymentState(infos, PaymentState.PACKAGED, "", "", "");
                        logger.error("状态退回\"已打包\"状态");
                    } else {
                        String errorMsg = ResManager.loadKDString("付款执行过程中出现异常", "BankPayTask_2", "ebg-aqap-business");
                        // The exception message is appended when it is present, giving the base
                        // text, then a comma, then the message. The back error message on each
                        // record holds the raw message.
                        if (!StringUtils.isEmpty(e.getMessage())) {
                            errorMsg = errorMsg + "," + e.getMessage();
                        }
                        EBGBusinessUtils.setPaymentFailState(infos, errorMsg, "", e.getMessage());
                        for (PaymentInfo info : infos) {
                            info.setBackErrorMsg(e.getMessage());
                        }
                    }
                }
            } finally {
                // Release is called with null if access was never obtained.
                FEPAccessUtil.release(access);
                MDC.put("bussiness_type", "bussiness_process");
            }
            // Nothing was claimed, for example because the channel check failed, so nothing is
            // saved.
            if (infos == null || infos.isEmpty()) {
                return null;
            }
            // After any failure path result is still null, so the claimed records, carrying the
            // state set above, are saved instead.
            if (result == null) {
                result = infos;
            }
            // One timestamp is shared by all saved records, and only SUCCESS records get today as
            // their finish date.
            LocalDateTime now = LocalDateTime.now();
            for (PaymentInfo info : result) {
                info.setUpdateTime(now);
                if (Objects.equals(info.getStatus(), PaymentState.SUCCESS.getId())) {
                    info.setPayFinishDate(LocalDate.now());
                }
            }
            // Saving happens before the link-pay step and before the response is built.
            PaymentInfoService.getInstance().save(result);
            // This step applies only to the linkPay sub-business name, ignoring case. A copy of
            // the list is passed, so the step cannot change the list used for the response.
            if ("linkPay".equalsIgnoreCase(context.getSubBizName())) {
                // 联动支付下一步
                LinkPayStepHelper.doNextStep(new ArrayList<>(result));
            }
            EBBankPayResponse response = new EBBankPayResponse(result);
            response.setHeader(request.getHeader());
            response.setBankBatchSeqID(bizSeqID);
            return response;
        } catch (Throwable e) {
            // Any throwable, including one from saving or from the link-pay step, is logged, and
            // the method falls through to return null.
            logger.error("付款异常", e);
        } finally {
            // Releases the pay cache entry keyed by the bank batch ID on every exit from the try,
            // including the early null returns.
            CachePayStorage.release(bizSeqID);
        }
        return null;
    }

    /**
     * 库中仍为已打包的付款改为提交中并保存，返回这些付款；已被其他节点处理的不再提交
     */
    private List<PaymentInfo> toSubmitting(List<PaymentInfo> paymentInfos, EBContext context) {
        // These IDs limit the claim to the requested records, even though the whole batch is
        // loaded from storage.
        Set<String> ids = paymentInfos.stream().map(PaymentInfo::getId).collect(Collectors.toSet());
        PaymentInfoService service = PaymentInfoService.getInstance();
        // Re-reads storage by the first record's batch ID and keeps only requested records that
        // are still PACKAGED, so records another node has already moved are skipped. An empty
        // input would throw here, but submitPay returns before that case.
        List<PaymentInfo> infos = service.selectByBatchSeqID(paymentInfos.get(0).getBatchSeqID()).stream()
                .filter(info -> ids.contains(info.getId())
                        && Objects.equals(info.getStatus(), PaymentState.PACKAGED.getId()))
                .collect(Collectors.toList());
        LocalDateTime now = LocalDateTime.now();
        for (PaymentInfo info : infos) {
            info.setStatus(PaymentState.SUBMITTING.getId());
            info.setStatusName(PaymentState.SUBMITTING.getEnName());
            info.setStatusMsg(PaymentState.SUBMITTING.getCnName());
            info.setLastSubmitTime(now);
            info.setSubmitSuccessTime(now);
            info.setUpdateTime(now);
            // Counts submits, starting from 1 when no count is stored: null becomes 1 and 2
            // becomes 3.
            info.setSubmitCount(info.getSubmitCount() == null ? 1 : info.getSubmitCount() + 1);
            info.setLastSubmitRequestReq(context.getRequestSeqID());
        }
        if (!infos.isEmpty()) {
            // Saving records the claim in storage, so another node that re-reads the batch no
            // longer finds these records PACKAGED.
            service.save(infos);
        }
        return infos;
    }
}
