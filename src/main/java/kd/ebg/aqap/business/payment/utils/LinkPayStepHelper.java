/*
 * Drives a linked payment through its steps using each step's bank result. The steps are a
 * transfer down from the parent account to a child account, then a payment out from the child
 * account, and, if that payment fails, a transfer back up to the parent. doNextStep passes each
 * updated step row to nextStep, which reads the matching link record, sets its status and message
 * from the step type and result, and may build the next step. submitStep preprocesses, packages,
 * saves and asynchronously submits that step through PaymentUtil, while hasStep keeps a repeated
 * result from creating the same step twice. queryLinkPaymentDetails reports link records with the
 * bank numbers of their latest step.
 */
package kd.ebg.aqap.business.payment.utils;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayDetail;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.LinkPaymentInfoService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 联动支付步骤：母账户下拨子账户 → 子账户对外支付 → 对外支付失败时资金上划回母账户
 */
public class LinkPayStepHelper {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(LinkPayStepHelper.class);

    /**
     * 按一步付款的结果更新联动支付状态，并发起下一步付款
     */
    public static void doNextStep(List<PaymentInfo> paymentInfos) {
        // Rows with an empty link pay type are skipped. Each row is handled on its own, and an
        // exception is logged with that row's link detail number, so the rest of the list still
        // goes through.
        for (PaymentInfo info : paymentInfos) {
            if (StringUtils.isEmpty(info.getLinkpayType())) {
                continue;
            }
            try {
                nextStep(info);
            } catch (Exception e) {
                logger.error("联动支付下一步处理异常，明细号：" + info.getLinkpayDetailSeqId(), e);
            }
        }
    }

    private static void nextStep(PaymentInfo info) {
        LinkPaymentInfoService linkService = LinkPaymentInfoService.getInstance();
        // Link records are looked up by the step row's batch number plus its link detail number.
        // Only the first record gets the new status, but the whole list is written back at the
        // end.
        List<LinkPaymentInfo> links = linkService.selectByBatchSeqIdAndDetailSeqId(info.getBatchSeqID(), info.getLinkpayDetailSeqId());
        if (links.isEmpty()) {
            logger.info("未找到联动支付记录，批次号：{}，明细号：{}", info.getBatchSeqID(), info.getLinkpayDetailSeqId());
            return;
        }
        LinkPaymentInfo link = links.get(0);
        // Only SUCCESS and FAIL move the flow forward. Any other state keeps the processing
        // message and the status converted from the bank state.
        PaymentState state = PaymentState.getEnumById(info.getStatus());
        boolean success = state == PaymentState.SUCCESS;
        boolean fail = state == PaymentState.FAIL;
        EbStatus ebStatus = EbStatus.convertBankState2EBG(state);
        String msg = LinkPayUtils.LINKPAY_STATUS_PROCESSING;
        String type = info.getLinkpayType();
        // Step types are compared without regard to case, both here and in hasStep.
        if (LinkPayUtils.LINKPAY_TYPE_TRANSDOWN.equalsIgnoreCase(type)) {
            if (success) {
                // 下拨成功，子账户对外支付
                ebStatus = EbStatus.BANK_PROCESSING;
                // A down transfer whose success is reported twice finds an existing PAY row the
                // second time, so nothing is submitted; the status is still rewritten.
                if (!hasStep(info, LinkPayUtils.LINKPAY_TYPE_PAY)) {
                    // The payment out is built from the link record and the child account returned
                    // by LinkPayUtils.getLastChildAcnt.
                    submitStep(InfoConvertUtils.convert4Pay(link, LinkPayUtils.getLastChildAcnt(link)), link);
                }
            } else if (fail) {
                msg = LinkPayUtils.LINKPAY_STATUS_FAIL;
            }
        } else if (LinkPayUtils.LINKPAY_TYPE_PAY.equalsIgnoreCase(type)) {
            if (success) {
                msg = LinkPayUtils.LINKPAY_STATUS_SUCCESS;
            } else if (fail) {
                // 对外支付失败，资金上划回母账户
                msg = LinkPayUtils.LINKPAY_STATUS_FAIL_TRANSUP;
                // The up transfer is guarded in the same way. It moves funds from child account 1
                // to the parent account, using the link pay config of the failed step's bank
                // version.
                if (!hasStep(info, LinkPayUtils.LINKPAY_TYPE_TRANSUP)) {
                    String linkPayConfig = InfoConvertUtils.getLinkPayConfig(info.getBankVersionID());
                    submitStep(InfoConvertUtils.convert4TransUp(link, link.getChildAcnt1(), link.getParentAcnt(), linkPayConfig), link);
                }
            }
        } else if (LinkPayUtils.LINKPAY_TYPE_TRANSUP.equalsIgnoreCase(type)) {
            // 上划时对外支付已失败
            ebStatus = EbStatus.BANK_FAIL;
            // The status is BANK_FAIL whatever the up transfer's result, because the payment out
            // has already failed. Only the message shows whether the funds returned: success,
            // fail, or still transferring up when the state is neither.
            msg = success ? LinkPayUtils.LINKPAY_STATUS_FAIL_TRANSUP_SUCCESS
                    : fail ? LinkPayUtils.LINKPAY_STATUS_FAIL_TRANSUP_FAIL : LinkPayUtils.LINKPAY_STATUS_FAIL_TRANSUP;
        } else if (success) {
            // A non-empty type other than the three known steps ends the flow directly on success
            // or failure.
            msg = LinkPayUtils.LINKPAY_STATUS_SUCCESS;
        } else if (fail) {
            msg = LinkPayUtils.LINKPAY_STATUS_FAIL;
        }
        // The status is stored by its name, next to the message chosen above.
        link.setEbStatus(ebStatus.getName());
        link.setEbStatusMsg(msg);
        linkService.updateLinkPaymentInfo(links);
        logger.info("联动支付{}步骤{}状态{}，联动支付状态{}", link.getDetailSeqId(), type, state, ebStatus.getName());
    }

    /**
     * Returns true when any payment row with the same batch number and link detail number has the
     * given step type, ignoring case.
     */
    private static boolean hasStep(PaymentInfo info, String linkpayType) {
        return PaymentInfoService.getInstance()
                .selectByBatchSeqIDAndLinkpayDetailSeqId(info.getBatchSeqID(), info.getLinkpayDetailSeqId())
                .stream().anyMatch(p -> linkpayType.equalsIgnoreCase(p.getLinkpayType()));
    }

    private static void submitStep(PaymentInfo step, LinkPaymentInfo link) {
        List<PaymentInfo> steps = Lists.newArrayList(step);
        // LinkPayUtils pretreatment runs before PaymentUtil.preTreatment, which fills in the
        // implementation class and package key that packagePay requires.
        LinkPayUtils.pretreatment(step);
        PaymentUtil.preTreatment(steps);
        LinkPayUtils.initLinkPaymentInfo(step, link.getCurrency());
        step.setRequestTime(LocalDateTime.now());
        // packagePay throws when no implementation class is set. It assigns the bank batch and
        // detail numbers and the PACKAGED state, so insertPay then saves the row with these values
        // before the submission thread is started.
        Set<List<PaymentInfo>> set = PaymentUtil.packagePay(steps);
        PaymentUtil.insertPay(steps);

        // The request header carries the pay business type, a fresh request sequence and the
        // step's batch number as its log sequence.
        EBHeader header = new EBHeader();
        header.setBizType(LinkPayUtils.BIZ_TYPE_PAY);
        header.setSubBizType(step.getSubBizType());
        header.setCustomId(step.getCustomID());
        header.setRequestSeqID(Sequence.genSequence());
        header.setLogBizSeqID(step.getBatchSeqID());
        EBRequest request = new EBRequest();
        request.setHeader(header);
        // async returns immediately, so the log line below can run before the bank submission
        // happens.
        PaymentUtil.async(set, request);
        logger.info("联动支付{}发起{}，银行批次号{}", link.getDetailSeqId(), step.getLinkpayType(), step.getBankBatchSeqID());
    }

    /**
     * 联动支付明细，附最近一步付款的银行批次号、银行明细号
     */
    public static List<QueryLinkPayDetail> queryLinkPaymentDetails(List<LinkPaymentInfo> linkPaymentInfos) {
        List<QueryLinkPayDetail> details = new ArrayList<>(linkPaymentInfos.size());
        PaymentInfoService service = PaymentInfoService.getInstance();
        for (LinkPaymentInfo link : linkPaymentInfos) {
            QueryLinkPayDetail detail = new QueryLinkPayDetail();
            detail.setBatchSeqID(link.getBatchSeqId());
            detail.setDetailSeqID(link.getDetailSeqId());
            detail.setDetailBizNo(link.getDetailBizNo());
            detail.setEbSeqId(link.getEbSeqId());
            detail.setEbStatus(link.getEbStatus());
            detail.setEbStatusMsg(link.getEbStatusMsg());
            // The link record's own bank batch number is only a fallback; the latest step row
            // below replaces it when one exists.
            detail.setBankBatchSeqId(link.getBankBatchSeqId());
            detail.setExplanation(link.getDescMsg());
            detail.setIncomeAccName(link.getPayeeAccName());
            detail.setIncomeAccNo(link.getPayeeAccNo());
            detail.setIncomeType(link.getPayeeType());
            detail.setIncomeAreaCode(link.getPayeeAreaCode());
            detail.setIncomeBankAddress(link.getPayeeBankAddr());
            detail.setIncomeBankName(link.getPayeeBankName());
            detail.setIncomeCity(link.getPayeeCity());
            detail.setIncomeCountry(link.getPayeeCountry());
            detail.setIncomeProvince(link.getPayeeProvince());
            detail.setIncomeCnapsCode(link.getPayeeCnapsCode());
            detail.setIncomeSwiftCode(link.getPayeeSwiftCode());
            if (link.getBookingDate() != null) {
                // BASIC_ISO_DATE writes the date as yyyyMMdd digits. A missing booking date leaves
                // the booking time unset.
                detail.setBookingTime(link.getBookingDate().format(DateTimeFormatter.BASIC_ISO_DATE));
            }
            detail.setAmount(link.getAmount().toString());
            detail.setUrgent(link.getUrgent());
            detail.setForce(link.getForceManual());
            detail.setUseCode(link.getUseCode());
            detail.setUseCN(link.getUseMsg());
            detail.setMobile(link.getMobile());
            detail.setEmail(link.getEmail());
            // Picks the step row with the latest insert time. nullsFirst ranks rows without an
            // insert time as oldest. For example, a down transfer saved before the payment out
            // yields the payment out's numbers. With no rows, the bank detail number stays unset.
            service.selectByBatchSeqIDAndLinkpayDetailSeqId(link.getBatchSeqId(), link.getDetailSeqId()).stream()
                    .max(Comparator.comparing(PaymentInfo::getInsertTime, Comparator.nullsFirst(Comparator.naturalOrder())))
                    .ifPresent(step -> {
                        detail.setBankBatchSeqId(step.getBankBatchSeqID());
                        detail.setBankDetailSeqId(step.getBankDetailSeqID());
                    });
            details.add(detail);
        }
        return details;
    }
}
