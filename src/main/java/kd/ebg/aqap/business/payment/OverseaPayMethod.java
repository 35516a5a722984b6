/*
 * Accepts an overseas payment request and stores and dispatches it only after every check passes.
 * Inside one try block it checks the request's structure, the explanation texts and that the batch
 * id is new. It then converts the request into PaymentInfo records, runs duplicate, priority,
 * pre-treatment and pay-control steps on them, and groups them into packages whose totals are
 * recounted. Any failure there is rethrown as a pre-check or duplicate exception before anything
 * is stored. After that the records are inserted, the packages are handed to PaymentUtil.async
 * with the request, and the response is converted from the same records.
 */
package kd.ebg.aqap.business.payment;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.duplication.DuplicationPaymentChecker;
import kd.ebg.aqap.business.payment.intercept.PayControlManager;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.OverseaPaymentConvertUtil;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayResponse;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StrUtil;

public class OverseaPayMethod implements EBServiceMethod<OverseaPayRequest, OverseaPayResponse> {

    @SuppressWarnings("unchecked")
    @Override
    public OverseaPayResponse executeClientRequest(OverseaPayRequest request, EBContext context) {
        AccessUtils.checkPaymentAllowed(context);

        // Declared outside the try so the insert and dispatch steps below can use them; every
        // catch rethrows, so both are assigned whenever those steps run.
        List<PaymentInfo> infoList;
        Set<List<PaymentInfo>> paymentInfoSet;
        try {
            checkStructure(request);
            // Relies on checkStructure having already rejected a null body or details list;
            // otherwise this stream call would fail first.
            AccessUtils.checkExplanationSpecialCharPool(context.getBankVersionID(),request.getBody().getDetails().stream().map(PayDetail::getExplanation)
                    .collect(Collectors.toList()));
            String batchSeqID = request.getBody().getBatchSeqID();
            // Runs before conversion, so a blank or reused batch id fails without building any
            // PaymentInfo records.
            checkBatchSeqIDUnique(batchSeqID);
            infoList = OverseaPaymentConvertUtil.convertOverseaPaymentInfo(request);
            DuplicationPaymentChecker.checkPaymentDuplication(infoList);
            PaymentUtil.payPriority(infoList);
            PaymentUtil.preTreatment(infoList);
            PayControlManager.checkPaymentInfos(infoList);
            paymentInfoSet = PaymentUtil.packagePay(infoList);
            PaymentUtil.recountTotalAmount(paymentInfoSet);
        } catch (IllegalArgumentException | EBServiceException e) {
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        } catch (EBDuplicateException e) {
            throw EBExceiptionUtil.duplicateException(e.getMessage(), e);
        } catch (Exception e) {
            // Any other exception, including the IllegalStateException from
            // checkBatchSeqIDUnique's checkState, is also reported as a pre-check failure.
            throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
        }

        // Runs outside the try, so a failure while storing or dispatching is not rewrapped as a
        // pre-check exception.
        PaymentUtil.insertPay(infoList);
        PaymentUtil.async(paymentInfoSet, request);
        return OverseaPaymentConvertUtil.convert2OverseaPaymentResponse(infoList, request);
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.OVERSEAPAY.name();
    }

    /**
     * The null checks are nested so no getter is called on a null request or body; the first
     * missing part throws IllegalArgumentException with its localized message.
     */
    private void checkStructure(OverseaPayRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                        ResManager.loadKDString("付款明细不能为空","OverseaPayMethod_0","ebg-aqap-business", new Object[0]));
            }
        }
    }

    /**
     * A blank id fails checkArgument (IllegalArgumentException); an id already stored fails
     * checkState (IllegalStateException).
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), MultiLang.getBatchNotEmptyTip());
        Preconditions.checkState(!PaymentInfoService.getInstance().batchSeqIDExist(batchSeqID),
                ResManager.loadKDString("batchSeqID 已经存在","OverseaPayMethod_1","ebg-aqap-business", new Object[0]));
    }

}
