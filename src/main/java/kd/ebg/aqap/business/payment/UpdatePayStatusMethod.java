/*
 * Handles a request to manually change the status of payment details and writes each detail's
 * outcome back into the request body, which is returned as the response. executeClientRequest
 * first validates the structure and each detail, then checks that every distinct batch ID exists,
 * then processes the details one by one. A detail matching exactly one payment record is updated
 * directly, one matching none falls back to updateLinkPayment, and one matching several is
 * refused. The up-front checks throw and stop the whole request, while later per-detail problems
 * are written onto the detail and processing moves on. Success is judged by re-reading the stored
 * record after the save and comparing its status with the requested one.
 */
package kd.ebg.aqap.business.payment;

import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.utils.LinkPayUtils;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusDetail;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusRequest;
import kd.ebg.aqap.common.entity.biz.paystatus.PayStatusResponse;
import kd.ebg.aqap.common.entity.biz.status.EbStatus;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.LinkPaymentInfoService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;

/**
 * Has no fields, so each call works only on the request passed in and on records fetched through
 * the service singletons.
 */
public class UpdatePayStatusMethod implements EBServiceMethod<PayStatusRequest, PayStatusResponse> {
    /**
     * Mutates the request's detail objects in place and returns them inside a new response, so
     * callers get back the same detail instances they sent. All validation runs before any record
     * is touched: a bad modifyStatus, an empty reason or an unknown batch ID throws, and no detail
     * is updated.
     */
    @Override
    public PayStatusResponse executeClientRequest(PayStatusRequest payStatusRequest, EBContext ebContext) {
        //校验请求报文基本字段
        checkStructure(payStatusRequest);
        //校验请求报文业务字段
        List<PayStatusDetail> detailList = payStatusRequest.getBody().getDetails();
        // Batch IDs go into a set so that a batch shared by many details is checked against
        // storage only once; for example, three details in batch A and two in batch B give two
        // lookups.
        Set<String> bathSeqID = new HashSet<>();
        detailList.forEach(p -> {
            // Only the status ids 12 and 13 are accepted as targets, and getEnumById later turns
            // this same number into the new PaymentState.
            Preconditions.checkArgument(p.getModifyStatus() == 12 || p.getModifyStatus() == 13, ResManager.loadKDString("修改状态枚举有误", "UpdatePayStatusMethod_0", "ebg-aqap-business", new Object[0]));
            Preconditions.checkArgument(!StrUtil.isEmpty(p.getUpdateReason()), ResManager.loadKDString("修改理由不能为空", "UpdatePayStatusMethod_1", "ebg-aqap-business", new Object[0]));
            bathSeqID.add(p.getBatchSeqID());
        });
        // Runs after all per-detail checks, so format errors are reported before any storage
        // lookup; a blank or non-existent batch ID throws here.
        bathSeqID.forEach(e -> checkBatchSeqIDUnique(e));

        PaymentInfoService service = PaymentInfoService.getInstance();

        List<PayStatusDetail> details = payStatusRequest.getBody().getDetails();
        //请求多条记录
        for (PayStatusDetail detail : details) {
            String ebDetailID = detail.getBatchSeqID();
            String ebDetailSeqID = detail.getDetailSeqID();
            //查询付款记录是否存在
            List<PaymentInfo> lists = service.selectByBatchSeqIDAndDetailSeqID(ebDetailID, ebDetailSeqID);
            // A direct update needs exactly one match on the pair of batch and detail sequence
            // ids; zero matches may still be a linked payment.
            if (lists.size() == 1) {
                //付款记录存在的情况下
                PaymentInfo info = lists.get(0);
                // ebStatus is derived from the status before any change, so both rejection
                // branches below report the current, unchanged status.
                PaymentState paymentState = PaymentState.getEnumById(info.getStatus());
                EbStatus ebStatus = EbStatus.convertBankState2EBG(paymentState);
                int status = info.getStatus();
                // Records in any status other than unknown, success or fail are left untouched and
                // marked BANK_FAIL; continue skips the save and the re-read.
                if (status != PaymentState.UNKNOWN.getId() && status != PaymentState.SUCCESS.getId() && status != PaymentState.FAIL.getId()) {
                    //只有未知、成功、失败状态可以修改
                    detail.setEbStatus(ebStatus.getName());
                    detail.setUpdateStatus("BANK_FAIL");
                    detail.setEbStatusMsg(ResManager.loadKDString("修改状态失败，当前付款状态不在可修改状态范围内", "UpdatePayStatusMethod_2", "ebg-aqap-business", new Object[0]));
                    continue;
                }
                // A record whose last update was manual is rejected, and the update below sets
                // MANUAL, so a payment can be changed manually only once through this path.
                if (info.getUpdateOperation().equalsIgnoreCase(UpdateOpState.MANUAL.getId())) {
                    // 已手工修改过的不能再次修改
                    detail.setEbStatus(ebStatus.getName());
                    detail.setUpdateStatus("BANK_FAIL");
                    detail.setEbStatusMsg(ResManager.loadKDString("修改状态失败，当前付款状态已被手工修改", "UpdatePayStatusMethod_13", "ebg-aqap-business", new Object[0]));
                    continue;
                }
                //银行信息明细
                String bankStatusMsg = "";
                // Builds the middleware text appended to the success message: a failed record with
                // a bank message shows its status text plus the bank reason, a record with no
                // error message shows only its status text, and any other record shows its status
                // text with the error message.
                if (PaymentState.FAIL.getId() == info.getStatus() && !StringUtils.isEmpty(info.getBankMsg())) {
                    bankStatusMsg = String.format(ResManager.loadKDString("银企中间件：%s", "PaymentConvert_24", "ebg-aqap-business", new Object[0]), info.getStatusMsg()) + "，" + String.format(ResManager.loadKDString("原因：%s", "PaymentConvert_25", "ebg-aqap-business", new Object[0]), info.getBankMsg());
                } else if (StringUtils.isEmpty(info.getErrorMsg())) {
                    bankStatusMsg = String.format(ResManager.loadKDString("银企中间件：%s", "PaymentConvert_24", "ebg-aqap-business", new Object[0]), info.getStatusMsg());
                } else {
                    bankStatusMsg = String.format(ResManager.loadKDString("银企中间件：%1$s,%2$s", "PaymentConvert_26", "ebg-aqap-business", new Object[0]), info.getStatusMsg(), info.getErrorMsg());
                }

                //修改状态
                //更新修改信息前记录原始状态
                info.setBackStatus(info.getStatus());
                // The old status and message are copied into the back-status fields before being
                // overwritten below, so the saved record still carries its pre-change values.
                info.setBackStatusMsg(info.getStatusMsg());
                //备份一份信息
                PaymentInfo paymentInfoCopy = new PaymentInfo();
                BeanUtils.copyProperties(info, paymentInfoCopy);
                // The new status id, English name and Chinese name all come from the PaymentState
                // whose id equals the requested modifyStatus.
                PaymentState convertState = PaymentState.getEnumById(detail.getModifyStatus());
                info.setStatus(convertState.getId());
                info.setStatusName(convertState.getEnName());
                info.setStatusMsg(convertState.getCnName());
                info.setUpdateOperation(UpdateOpState.MANUAL.getId());
                info.setReason(detail.getUpdateReason());
                info.setOperator(detail.getOperator());
                try {
                    // Saves the one-element list holding the mutated info; on failure the
                    // exception message goes into the detail, and updateStatus is decided again
                    // after the re-read below.
                    service.save(lists);
                    String statusMsg = ResManager.loadKDString("修改状态完成", "UpdatePayStatusMethod_3", "ebg-aqap-business", new Object[0]);
                    statusMsg += "(" + info.bankMsgDetails() + ";" + bankStatusMsg + ")";
                    detail.setEbStatusMsg(statusMsg);
                } catch (Exception e) {
                    detail.setUpdateStatus("BANK_FAIL");
                    String statusMsg = String.format(ResManager.loadKDString("修改状态失败：%s", "UpdatePayStatusMethod_12", "ebg-aqap-business", new Object[0]), e.getMessage());
                    detail.setEbStatusMsg(statusMsg);
                }
                //赋值
                lists = service.selectByBatchSeqIDAndDetailSeqID(ebDetailID, ebDetailSeqID);
                convertState = PaymentState.getEnumById(lists.get(0).getStatus());
                ebStatus = EbStatus.convertBankState2EBG(convertState);
                detail.setEbStatus(ebStatus.getName());
                if (convertState.getId() == detail.getModifyStatus()) {
                    detail.setUpdateStatus("BANK_SUCCESS");
                } else {
                    detail.setUpdateStatus("BANK_FAIL");
                }
            } else if (lists.size() == 0) {
                //付款记录不存在的情况下，查询联动支付记录并修改
                updateLinkPayment(detail);
            } else {
                //查询出多条记录的情况，放弃更新操作
                detail.setEbStatusMsg(ResManager.loadKDString("查询出多条记录放弃更新操作。", "UpdatePayStatusMethod_5", "ebg-aqap-business", new Object[0]));
                // More than one match leaves the key ambiguous, so nothing is changed and the
                // detail fails without an ebStatus being set.
                detail.setUpdateStatus("BANK_FAIL");
            }
        }
        PayStatusResponse response = new PayStatusResponse();
        // The response body is the request body itself, now carrying the per-detail results.
        response.setBody(payStatusRequest.getBody());
        return response;
    }

    /**
     * Fallback for a detail with no direct payment record. It treats the batch and detail ids as a
     * linked payment and changes at most one payment record under it: the first record, in list
     * order, whose status is unknown. The outcome is written onto the detail in the same way as on
     * the direct path.
     */
    private void updateLinkPayment(PayStatusDetail detail) {
        LinkPaymentInfoService linkPayService = LinkPaymentInfoService.getInstance();
        List<LinkPaymentInfo> linkPayments = linkPayService.selectByBatchSeqIdAndDetailSeqId(detail.getBatchSeqID(), detail.getDetailSeqID());
        if (linkPayments.size() == 1) {
            //查询到一条联动支付记录
            LinkPaymentInfo linkPayment = linkPayments.get(0);
            //查询联动支付下的付款记录
            PaymentInfoService paymentInfoService = PaymentInfoService.getInstance();
            List<PaymentInfo> paymentInfos = paymentInfoService.selectByBatchSeqIDAndLinkpayDetailSeqId(linkPayment.getBatchSeqId(), linkPayment.getDetailSeqId());
            PaymentState state = PaymentState.getEnumById(detail.getModifyStatus());
            //判断是否有状态未知的付款记录
            boolean isExist_UNKNOWN = paymentInfos.stream().anyMatch(p -> p.getStatus().intValue() == PaymentState.UNKNOWN.getId());
            if (isExist_UNKNOWN) {
                // The loop acts on the first unknown record and then breaks at the end of its
                // body, whether that record was changed or rejected; later unknown records are
                // never considered.
                for (PaymentInfo info : paymentInfos) {
                    if (info.getStatus().intValue() != PaymentState.UNKNOWN.getId()) {
                        continue;
                    }
                    //只改第一笔状态未知的记录
                    if ("linkPay_transDown".equalsIgnoreCase(info.getLinkpayType()) && state == PaymentState.SUCCESS) {
                        //联动支付母对子下划，不允许更改状态为交易成功
                        detail.setUpdateStatus(EbStatus.BANK_FAIL.getName());
                        // The rejection reports the record's current status, which is always
                        // unknown here, converted to an EbStatus.
                        PaymentState paymentState = PaymentState.getEnumById(info.getStatus());
                        EbStatus ebStatus = EbStatus.convertBankState2EBG(paymentState);
                        detail.setEbStatus(ebStatus.getName());
                        detail.setEbStatusMsg(ResManager.loadKDString("联动支付母对子划拨付款状态，不允许更改为交易成功", "UpdatePayStatusMethod_7", "ebg-aqap-business", new Object[0]));
                    } else {
                        //修改该记录的状态
                        info.setStatus(state.getId());
                        info.setStatusName(state.getEnName());
                        info.setStatusMsg(state.getCnName());
                        info.setUpdateOperation(UpdateOpState.MANUAL.getId());
                        info.setReason(detail.getUpdateReason());
                        info.setOperator(detail.getOperator());
                        // Opens a new transaction for the payment save and the linked-payment
                        // update; on an exception markRollback is called before the handle is
                        // closed in finally, so both writes are rolled back together.
                        TXHandle txHandle = TX.requiresNew();
                        try {
                            // The whole list is saved, although only info was changed in this
                            // loop.
                            paymentInfoService.save(paymentInfos);
                            // Only a record of type linkPay_pay passes its new status up to the
                            // linked payment, as success or fail per convertBankState2EBG. Any
                            // other type marks the linked payment BANK_FAIL with the manual-fail
                            // message, even when the record itself was set to success.
                            if ("linkPay_pay".equalsIgnoreCase(info.getLinkpayType())) {
                                EbStatus ebStatus = EbStatus.convertBankState2EBG(state);
                                linkPayment.setEbStatus(ebStatus.getName());
                                linkPayment.setEbStatusMsg(ebStatus == EbStatus.BANK_SUCCESS ? LinkPayUtils.LINKPAY_STATUS_SUCCESS_MANUAL : LinkPayUtils.LINKPAY_STATUS_FAIL_MANUAL);
                            } else {
                                linkPayment.setEbStatus(EbStatus.BANK_FAIL.getName());
                                linkPayment.setEbStatusMsg(LinkPayUtils.LINKPAY_STATUS_FAIL_MANUAL);
                            }
                            linkPayService.updateLinkPaymentInfo(linkPayments);
                            detail.setEbStatusMsg(ResManager.loadKDString("修改状态完成", "UpdatePayStatusMethod_3", "ebg-aqap-business", new Object[0]));
                        } catch (Exception e) {
                            txHandle.markRollback();
                            detail.setUpdateStatus(EbStatus.BANK_FAIL.getName());
                            String statusMsg = String.format(ResManager.loadKDString("修改状态失败：%s", "UpdatePayStatusMethod_12", "ebg-aqap-business", new Object[0]), e.getMessage());
                            detail.setEbStatusMsg(statusMsg);
                        } finally {
                            if (txHandle != null) {
                                txHandle.close();
                            }
                        }
                        //赋值
                        List<PaymentInfo> paymentInfo = paymentInfoService.selectByBatchSeqIDAndDetailSeqID(info.getBatchSeqID(), info.getDetailSeqID());
                        PaymentState convertState = PaymentState.getEnumById(paymentInfo.get(0).getStatus());
                        if (convertState.getId() == detail.getModifyStatus()) {
                            detail.setUpdateStatus(EbStatus.BANK_SUCCESS.getName());
                        } else {
                            detail.setUpdateStatus(EbStatus.BANK_FAIL.getName());
                        }
                        EbStatus ebStatus = EbStatus.convertBankState2EBG(convertState);
                        detail.setEbStatus(ebStatus.getName());
                    }
                    break;
                }
            } else {
                //联动支付下没有状态未知的付款记录
                detail.setUpdateStatus(EbStatus.BANK_FAIL.getName());
                // ebStatus is copied from the linked payment record here rather than derived from
                // a payment status.
                detail.setEbStatus(linkPayment.getEbStatus());
                detail.setEbStatusMsg(ResManager.loadKDString("修改状态失败，当前付款状态不允许修改", "UpdatePayStatusMethod_6", "ebg-aqap-business", new Object[0]));
            }
        } else if (linkPayments.size() == 0) {
            //查询付款记录和联动支付记录都无此记录
            detail.setEbStatusMsg(ResManager.loadKDString("查询无此付款记录", "UpdatePayStatusMethod_8", "ebg-aqap-business", new Object[0]));
            // Neither a payment record nor a linked payment matched the ids.
            detail.setUpdateStatus("BANK_FAIL");
        } else {
            detail.setEbStatusMsg(ResManager.loadKDString("查询出多条记录放弃更新操作", "UpdatePayStatusMethod_9", "ebg-aqap-business", new Object[0]));
            // Several linked payments matched, so none is chosen and nothing is changed.
            detail.setUpdateStatus("BANK_FAIL");
        }
    }

    private void checkStructure(PayStatusRequest payStatusRequest) {
        // Each check throws IllegalArgumentException with the localized message when its condition
        // is false, so a null request throws at this first check.
        Preconditions.checkArgument(Objects.nonNull(payStatusRequest), MultiLang.getRequestEmptyTip());
        if (payStatusRequest == null) {
            return;
        }
        Preconditions.checkArgument(Objects.nonNull(payStatusRequest.getHeader()), MultiLang.getRequestHeaderEmptyTip());
        // A null body makes the method return without checking the details or the count.
        if (payStatusRequest.getBody() == null) {
            return;
        }
        Preconditions.checkArgument(Objects.nonNull(payStatusRequest.getBody()), MultiLang.getRequestBodyEmptyTip());
        Preconditions.checkArgument(Objects.nonNull(payStatusRequest.getBody().getDetails()), ResManager.loadKDString("修改付款明细不能为空", "UpdatePayStatusMethod_10", "ebg-aqap-business", new Object[0]));
        if (payStatusRequest.getBody().getDetails() == null) {
            return;
        }
        // totalCount must equal the number of details; for example, totalCount 3 with two details
        // is rejected.
        Preconditions.checkArgument(payStatusRequest.getBody().getTotalCount() == payStatusRequest.getBody().getDetails().size(), ResManager.loadKDString("更新笔数与实际不符", "UpdatePayStatusMethod_11", "ebg-aqap-business", new Object[0]));
    }

    /**
     * Requires the batch ID to be non-blank and to already exist in payment storage; checkState
     * throws IllegalStateException when batchSeqIDExist returns false.
     */
    private void checkBatchSeqIDUnique(String detailID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(detailID), MultiLang.getBatchNotEmptyTip());
        Preconditions.checkState(PaymentInfoService.getInstance().batchSeqIDExist(detailID), MultiLang.getBatchEmptyTip());
    }

    /**
     * Always answers false, so no account-number check is requested for this business.
     */
    public boolean needCheckAccNo() {
        return false;
    }

    /**
     * Identifies this method by the name of the UPDATE_PAY_STATUS enum constant.
     */
    public String bizName() {
        return BizName.UPDATE_PAY_STATUS.name();
    }
}
