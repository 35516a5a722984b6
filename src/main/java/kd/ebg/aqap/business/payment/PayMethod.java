/*
 * Accepts a payment request, validates and converts it, and stores and dispatches the records
 * unless a repeat guard blocks it. It first resets the logging context, then runs structure,
 * explanation-text, batch-id and optional business-number checks. The request is converted to
 * PaymentInfo records, which go through duplicate, priority, pre-treatment and pay-control steps
 * and are grouped into packages. Validation failures become pre-check or duplicate exceptions. A
 * key built from the custom id and batch id is then checked with CachePayStorage: a repeat is only
 * logged, otherwise the records are inserted and dispatched. A response is built from the records
 * in both cases, and the key is released in finally.
 */
package kd.ebg.aqap.business.payment;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;
import kd.ebg.aqap.business.payment.duplication.DuplicationPaymentChecker;
import kd.ebg.aqap.business.payment.intercept.PayControlManager;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentConvert;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.entity.biz.pay.PayDetail;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBDuplicateException;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.slf4j.MDC;

public class PayMethod implements EBServiceMethod<PayRequest, PayResponse> {
    EBGLogger logger = EBGLogger.getInstance().getLogger(PayMethod.class);


    @SuppressWarnings("unchecked")
    @Override
    public PayResponse executeClientRequest(PayRequest request, EBContext context) {
        AccessUtils.checkPaymentAllowed(context);
        // Clears and reinitializes the business logging context before tagging this request's log
        // entries with its business type.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");

        List<PaymentInfo> infoList;
        Set<List<PaymentInfo>> paymentInfoSet;
        // Start as empty strings so the finally block has a non-null key even when validation
        // throws before they are assigned.
        String batchSeqID = "";
        String dky = "";
        try {
            try {
                //数据校验
                checkStructure(request);
                AccessUtils.checkExplanationSpecialCharPool(context.getBankVersionID(),request.getBody().getDetails().stream().map(PayDetail::getExplanation).collect(Collectors.toList()));
                //业务批次号
                batchSeqID = request.getBody().getBatchSeqID();
                // Example: custom id "C1" and batch "B7" give "C1_B7", so the same batch id from
                // two customers gives two different keys.
                dky = request.getHeader().getCustomId() + "_" + batchSeqID;
                // Runs before checkBizNO, so a blank or reused batch id is rejected before any
                // database query for business numbers.
                checkBatchSeqIDUnique(batchSeqID);
                //检查业务号是否重复
                checkBizNO(request);
                //转换付款信息并检查重复
                infoList = PaymentConvert.convertPay(request);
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
                throw EBExceiptionUtil.preCheckException(e.getMessage(), e);
            }
            // If the key is a repeat, nothing is inserted or dispatched, but the caller still gets
            // a response built from the converted records.
            if (!CachePayStorage.checkRepeat(dky)) {
                PaymentUtil.insertPay(infoList);
                PaymentUtil.async(paymentInfoSet, request);
            } else {
                logger.error("当前付款请求出现重复，业务批次号：" + batchSeqID);
            }
            return PaymentConvert.convertToResponse(infoList, request);
        } finally {
            // Runs on every exit, including validation failures, so the key is released even when
            // the guard was never consulted.
            CachePayStorage.release(dky);
        }

    }

    /**
     * Rejects the request when idempotency is switched on and any detail business number already
     * has a stored payment with back_bank_status '1'. The flag comes from the request-level
     * extData if that is non-empty. Body-level extData is read only when the request-level extData
     * is empty. Example: request extData "{}" with body extData {"idempotency":true} leaves the
     * flag false, so the check is skipped.
     */
    private void checkBizNO(PayRequest payRequest) {
        logger.info("检查付款单据业务号是否重复");
        boolean idempotency = false;
        if (StringUtils.isNotEmpty(payRequest.getExtData())) {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        } else if (StringUtils.isNotEmpty(payRequest.getBody().getExtData())) {
            JSONObject jsonObject = JSONObject.parseObject(payRequest.getBody().getExtData());
            if (jsonObject.containsKey("idempotency")) {
                idempotency = jsonObject.getBoolean("idempotency");
            }
        }
        if (idempotency) {
            List<PayDetail> payDetailList = payRequest.getBody().getDetails();
            List<String> detailBizNoList = new ArrayList<>(16);
            List<String> checkRepeatBizNoList = new ArrayList<>(16);
            // 每组200条业务号
            int total = payDetailList.size();
            // Business numbers are sent to the query in groups of at most 200 per IN filter.
            int groupSize = 200;
            int groupNum;
            // Ceiling division: 450 details give 450/200 + 1 = 3 groups, 400 give exactly 2, and 0
            // details give 0 groups and no query.
            if (total % groupSize == 0) {
                groupNum = total / groupSize;
            } else {
                groupNum = total / groupSize + 1;
            }
            for (int i = 0; i < groupNum; i++) {
                int start = i * groupSize;
                int end = (i + 1) * groupSize;
                // Clamps the last group: for 450 details the third group covers indexes 400 to
                // 449.
                if (end > total) {
                    end = total;
                }
                // The per-group list is reused and cleared each pass, while checkRepeatBizNoList
                // keeps matches from all groups.
                detailBizNoList.clear();
                for (int j = start; j < end; j++) {
                    detailBizNoList.add(payDetailList.get(j).getDetailBizNo());
                }
                // Matches only stored aqap_bd_paymentinfo rows whose back_bank_status is '1' and
                // whose detail_biz_no is in the current group.
                QFilter filter = QFilter.of("back_bank_status='1'");
                filter.and(new QFilter("detail_biz_no", "in", detailBizNoList));
                DynamicObjectCollection collection = QueryServiceHelper.query("aqap_bd_paymentinfo", "detail_biz_no", filter.toArray());
                if (CollectionUtil.isNotEmpty(collection)) {
                    for (DynamicObject dynamicObject : collection) {
                        checkRepeatBizNoList.add(dynamicObject.getString("detail_biz_no"));
                    }
                }
            }
            // Matches are joined with commas (e.g. "A1,A2") into one message, and one duplicate
            // exception is thrown for all of them.
            if (CollectionUtil.isNotEmpty(checkRepeatBizNoList)) {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < checkRepeatBizNoList.size(); k++) {
                    sb.append(checkRepeatBizNoList.get(k));
                    if (k < checkRepeatBizNoList.size() - 1) {
                        sb.append(',');
                    }
                }
                String detailBizNo = sb.toString();
                throw EBExceiptionUtil.duplicateException(String.format(ResManager.loadKDString("支付请求疑似重复被拦截，已存在付款完成或在途的业务号[%s]", "PayMethod_3", "ebg-aqap-business", new Object[0]), detailBizNo));
            }
        }
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.PAY.name();
    }

    /*
     * 检查报文结构是否正确
     */
    private void checkStructure(PayRequest request) {
        // Nested null checks keep later getters off a null request or body; the first missing part
        // throws IllegalArgumentException.
        Preconditions.checkArgument(Objects.nonNull(request), MultiLang.getRequestEmptyTip());
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), MultiLang.getRequestHeaderEmptyTip());
            Preconditions.checkArgument(Objects.nonNull(request.getBody()), MultiLang.getRequestBodyEmptyTip());
            if (request.getBody() != null) {
                Preconditions.checkArgument(Objects.nonNull(request.getBody().getDetails()),
                        ResManager.loadKDString("付款明细不能为空", "PayMethod_1", "ebg-aqap-business", new Object[0]));
            }
        }
    }

    /**
     * A blank id fails checkArgument; an id already stored fails checkState with
     * IllegalStateException, which the generic catch reports as a pre-check failure.
     */
    private void checkBatchSeqIDUnique(String batchSeqID) {
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), MultiLang.getBatchNotEmptyTip());
        Preconditions.checkState(!PaymentInfoService.getInstance().batchSeqIDExist(batchSeqID),
                ResManager.loadKDString("batchSeqID 已经存在", "PayMethod_2", "ebg-aqap-business", new Object[0]));
    }
}
