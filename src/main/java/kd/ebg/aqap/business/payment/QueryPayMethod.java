/*
 * Answers a client query for one payment batch: it loads the batch's payment records by batch
 * sequence ID and returns them converted into a response. When the extension data sets
 * isUserHandled to true, it first queries the bank synchronously on the calling thread and merges
 * the bank's records into the reply. Otherwise, unless the repeat check for the custom ID plus
 * batch key reports a running query, it may start asynchronous bank queries and returns the
 * records as they are now. The three helper predicates decide which of these paths runs.
 */
package kd.ebg.aqap.business.payment;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.cache.CacheQueryPayStorage;
import kd.ebg.aqap.business.payment.task.BankQueryPayTask;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentConvert;
import kd.ebg.aqap.business.payment.utils.QueryPaymentUtil;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayResponse;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.status.UpdateOpState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.log.MDCUtil;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

import org.slf4j.MDC;

public class QueryPayMethod implements EBServiceMethod<QueryPayRequest, QueryPayResponse> {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayMethod.class);

    @Override
    public QueryPayResponse executeClientRequest(QueryPayRequest request, EBContext context) {
        //参数判断
        AccessUtils.checkPaymentAllowed(context);
        // The business MDC is cleared before it is initialised, so logging keys left by an earlier
        // request on this thread do not carry into this one.
        MDCUtil.clearBussinessMDC();
        MDCUtil.initMDC();
        MDC.put("bussiness_type", "bussiness_process");
        String batchSeqID = request.getBody().getBatchSeqId();
        // A null, empty or whitespace-only batch sequence ID fails here, before any lookup.
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次流水号不能为空", "QueryPayMethod_0",
            "ebg-aqap-business"));
        List<PaymentInfo> infos = PaymentInfoService.getInstance().selectByBatchSeqID(batchSeqID);
        // An unknown batch gives an empty list, which is rejected with the unknown_batch code
        // rather than returning an empty response.
        if (infos.isEmpty()) {
            throw EBExceiptionUtil
                    .preCheckException("unknown_batch", String.format(ResManager.loadKDString("查无批次号: %s", "QueryPayMethod_3", "ebg-aqap-business"), batchSeqID));
        }
        //不允许相同的用户和批次，同时存在两个进程进行同步查询。
        String customId = request.getHeader().getCustomId();
        // The two parts are joined with no separator, so customId "C1" and batch "B9" give the key
        // "C1B9".
        String key = customId + batchSeqID;

        //判断是否是人工同步查询
        boolean isForceSync = false;
        String extData = "";
        // 优先取请求的扩展数据，其次取请求体的扩展数据
        if (StringUtils.isNotEmpty(request.getExtData())) {
            extData = request.getExtData();
        } else if (StringUtils.isNotEmpty(request.getBody().getExtData())) {
            extData = request.getBody().getExtData();
        }
        if (StringUtils.isNotEmpty(extData)) {
            // The request-level value has already won over the body value, so the flag is read
            // from only one of them.
            JSONObject jsonObject = JSONObject.parseObject(extData);
            if (jsonObject.containsKey("isUserHandled")) {
                isForceSync = jsonObject.getBoolean("isUserHandled");
            }
        }

        //人工同步查询
        if (isForceSync) {
            //在上下文中标记为人工处理
            Map<String, String> runningParams = new HashMap<>(16);
            runningParams.put("isUserHandled", "true");
            // This replaces the context's running parameters with a map that holds only the
            // isUserHandled marker, which the bank task below receives through the context.
            context.setRunningParams(runningParams);
            try {
                // This must run before the forced query sets are built, because it removes manual
                // and pay-fail records from infos. Those records go straight into the result and
                // are never sent to the bank.
                List<PaymentInfo> result = getQueryPaymentInfo(infos);
                Set<List<PaymentInfo>> paymentInfoSet = QueryPaymentUtil.setOfForceQueryPay(infos);
                for (List<PaymentInfo> infoList : paymentInfoSet) {
                    BankPayRequest bankPayRequest = QueryPaymentUtil.getQueryPayRequest(infoList);
                    // call() runs the task directly, so the bank round trip blocks this request.
                    EBBankPayResponse bankPayResponse = (EBBankPayResponse) new BankQueryPayTask(bankPayRequest, context).call();
                    if (bankPayResponse != null) {
                        result.addAll(bankPayResponse.getPaymentInfos());
                    } else {
                        // With no bank response, the unchanged records are still returned so the
                        // batch keeps its entries.
                        result.addAll(infoList);
                    }
                }
                QueryPayResponse queryPayResponse = PaymentConvert.convertToResponse(result, request);
                // The extension data used for the flag is echoed back on the response body.
                queryPayResponse.getBody().setExtData(extData);
                return queryPayResponse;
            } catch (Exception e) {
                logger.error("强制同步付款查询异常", e);
                throw EBExceiptionUtil.serviceException(e);
            }
        }
        //非用户人工查询请求
        if (!CacheQueryPayStorage.checkRepeat(key)) {

            //是否存在提交中的付款
            boolean isHasSubmitting = isHasSubmitting(infos);
            //是否需要立即同步查询
            boolean isQueryPay = isNeedQueryPay(infos);
            // Submitting records take precedence, so the ageing step below runs before any other
            // query decision.
            if (isHasSubmitting) {
                //超过20分钟则将提交中的明细状态更新为未知
                LocalDateTime submitSuccessTime = infos.get(0).getSubmitSuccessTime();
                if (submitSuccessTime != null) {
                    //判断提交持续时间
                    Duration duration = Duration.between(submitSuccessTime, LocalDateTime.now());
                    long minutes = duration.toMinutes();
                    // toMinutes truncates, so 20 minutes 59 seconds gives 20 and is not aged.
                    // Ageing starts at 21 whole minutes.
                    if (minutes > 20L) {
                        for (PaymentInfo info : infos) {
                            if (info.getStatus() == PaymentState.SUBMITTING.getId()) {
                                info.setStatus(PaymentState.UNKNOWN.getId());
                                info.setStatusName(PaymentState.UNKNOWN.getEnName());
                                info.setStatusMsg(String.format(ResManager.loadKDString("%s,提交中状态持续已超过20分钟",
                                                "QueryPayMethod_4", "ebg-aqap-business"), PaymentState.UNKNOWN.getCnName()));
                                // Each aged record is stamped with this node's ID. The changed
                                // objects feed both the query sets and the returned response.
                                info.setEbgID(((SingleNodeIDGetter) SpringContextUtil.getBean(SingleNodeIDGetter.class)).nodeID());
                            }
                        }
                    }
                }
                //生成付款同步查询请求
                Set<List<PaymentInfo>> paymentInfoSet = QueryPaymentUtil.setOfPay(infos);
                //异步查询
                QueryPaymentUtil.async(paymentInfoSet, request);
            } else if (isQueryPay) {
                //生成付款同步查询请求
                Set<List<PaymentInfo>> paymentInfoSet = QueryPaymentUtil.setOfPay(infos);
                //异步查询
                QueryPaymentUtil.async(paymentInfoSet, request);
            } else {
                logger.info("当前批次不存在需要同步状态的付款");
            }
        } else {
            logger.info("当前批次已经存在同步查询的请求，本次查询付款请求不生效");
        }

        //返回数据
        return PaymentConvert.convertToResponse(infos, request);
    }

    /**
     * Splits the list in place: matching records are removed from the caller's list through the
     * iterator and returned, so infos must be modifiable. The operation IDs are compared ignoring
     * case.
     */
    public List<PaymentInfo> getQueryPaymentInfo(List<PaymentInfo> infos) {
        List<PaymentInfo> result = new ArrayList<>(16);
        Iterator<PaymentInfo> infoIterator = infos.listIterator();
        while (infoIterator.hasNext()) {
            PaymentInfo info = infoIterator.next();
            if (UpdateOpState.MANUAL.getId().equalsIgnoreCase(info.getUpdateOperation()) || UpdateOpState.PAY_FAIL.getId().equalsIgnoreCase(info.getUpdateOperation())) {
                logger.info("明细号[" + info.getDetailSeqID() + "]付款,不再进行强制同步付款查询");
                result.add(info);
                infoIterator.remove();
            }
        }
        return result;
    }

    //是否有提交中的订单
    public boolean isHasSubmitting(List<PaymentInfo> infos) {
        // An empty list gives false, so callers skip the submitting path.
        if (CollectionUtil.isNotEmpty(infos)) {
            return infos.stream().anyMatch(info -> info.getStatus() == PaymentState.SUBMITTING.getId());
        } else {
            return false;
        }
    }

    //是否含有需要立即查询的订单
    public boolean isNeedQueryPay(List<PaymentInfo> infos) {
        if (CollectionUtil.isNotEmpty(infos)) {
            // The check is inclusive at both ends and relies on status IDs being ordered, with
            // every state between SUBMITED and UNKNOWN counting as needing a query.
            return infos.stream().anyMatch(info -> (info.getStatus() >= PaymentState.SUBMITED.getId() && info.getStatus() <= PaymentState.UNKNOWN.getId()));
        } else {
            return false;
        }
    }

    /**
     * Always true, so account numbers are always checked for this method.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * A fixed name, "queryPay", identifies this business method.
     */
    public String bizName() {
        return "queryPay";
    }
}
