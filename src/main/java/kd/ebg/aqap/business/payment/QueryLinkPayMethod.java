/*
 * Answers a query on a linked-payment batch. It loads the batch's PaymentInfo records and its
 * LinkPaymentInfo records, failing if either list is empty. The response details are built from
 * the linked records. Unless CacheQueryPayStorage reports the custom-id-plus-batch key as a
 * repeat, records whose status is submitted, unknown or submitting are grouped by detail sequence
 * id. Asynchronous queries are then started for each group. Before such a query, a group that has
 * been submitting for more than 20 minutes since its first record's submit success time has its
 * submitting records switched to unknown. The response is returned without waiting for those
 * queries.
 */
package kd.ebg.aqap.business.payment;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.cache.CacheQueryPayStorage;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.LinkPayStepHelper;
import kd.ebg.aqap.business.payment.utils.QueryPaymentUtil;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayDetail;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayRequest;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayRequestBody;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayResponse;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayResponseBody;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.services.LinkPaymentInfoService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.LinkPaymentInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

import org.springframework.util.CollectionUtils;

/**
 * 查询联动支付接口
 **/
public class QueryLinkPayMethod implements EBServiceMethod<QueryLinkPayRequest, QueryLinkPayResponse> {

    @Override
    public QueryLinkPayResponse executeClientRequest(QueryLinkPayRequest request, EBContext context) {
        AccessUtils.checkPaymentAllowed(context);

        QueryLinkPayRequestBody body = request.getBody();
        String batchSeqId = body.getBatchSeqId();

        //获取支付明细，判空
        List<PaymentInfo> infos = PaymentInfoService.getInstance().selectByBatchSeqID(batchSeqId);
        // An unknown batch is rejected before the linked-payment lookup, with the "unknown_batch"
        // pre-check code.
        if (infos.isEmpty()) {
            throw EBExceiptionUtil.preCheckException("unknown_batch", String.format(ResManager.loadKDString("查无批次号:%s","QueryLinkPayMethod_4","ebg-aqap-business", new Object[0]), batchSeqId));
        }

        LinkPaymentInfoService linkPaymentInfoService = LinkPaymentInfoService.getInstance();
        //查询联动支付
        List<LinkPaymentInfo> linkPaymentInfos = linkPaymentInfoService.selectByBatchSeqId(batchSeqId);
        if (CollectionUtils.isEmpty(linkPaymentInfos)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("根据批次流水号(batchSeqId)未找到联动支付记录","QueryLinkPayMethod_1","ebg-aqap-business", new Object[0]));
        }

        //查询联动支付明细
        List<QueryLinkPayDetail> queryLinkPayDetails = LinkPayStepHelper.queryLinkPaymentDetails(linkPaymentInfos);

        //去重处理
        String customId = request.getHeader().getCustomId();
        // No separator is used: custom id "C1" and batch "B7" give "C1B7".
        String dky = customId + batchSeqId;
        if (!CacheQueryPayStorage.checkRepeat(dky)) {
            //分组
            Set<List<PaymentInfo>> paymentInfoSet = setOfLinkPay(infos);
            for (List<PaymentInfo> paymentInfoList : paymentInfoSet) {

                // A group with any submitting record takes the first branch even if it also holds
                // submitted or unknown records.
                boolean isHasSubmitting = paymentInfoList.stream().anyMatch(info -> info.getStatus() == PaymentState.SUBMITTING.getId());
                // The range test counts every status whose id lies between SUBMITED's and
                // UNKNOWN's ids, inclusive.
                boolean isQueryPay = paymentInfoList.stream().anyMatch(info -> info.getStatus() >= PaymentState.SUBMITED.getId() && info.getStatus() <= PaymentState.UNKNOWN.getId());

                if( isHasSubmitting ){

                    // Only the first record's submit success time is used for the whole group; if
                    // it is null, the timeout step is skipped and the query still starts.
                    LocalDateTime submitSuccessTime = paymentInfoList.get(0).getSubmitSuccessTime();
                    if( submitSuccessTime != null ){
                        Duration duration = Duration.between(submitSuccessTime, LocalDateTime.now());
                        long minutes = duration.toMinutes();
                        // toMinutes truncates, so 20 minutes 59 seconds gives 20 and does not
                        // qualify, while 21 minutes does.
                        if( minutes > 20){
                            // Only records still in submitting are changed; other records in the
                            // group keep their status.
                            for (PaymentInfo info : paymentInfoList) {
                                if( info.getStatus() == PaymentState.SUBMITTING.getId() ){
                                    info.setStatus(PaymentState.UNKNOWN.getId());
                                    info.setStatusName(PaymentState.UNKNOWN.getEnName());
                                    info.setStatusMsg(ResManager.loadKDString("交易未知,提交中状态持续已超过20分钟","QueryLinkPayMethod_3","ebg-aqap-business", new Object[0]));
                                    info.setEbgID(SpringContextUtil.getBean(SingleNodeIDGetter.class).nodeID()); // 修改状态后变成本节点id
                                }
                            }
                        }
                    }

                    //存在提交中的明细，需要查询
                    QueryPaymentUtil.async(QueryPaymentUtil.setOfPay(paymentInfoList), request);
                }else if( isQueryPay ){
                    //提交成功
                    //处理中
                    //未知 需要查询
                    QueryPaymentUtil.async(QueryPaymentUtil.setOfPay(paymentInfoList), request);
                }
            }
        }

        // The response echoes the request header and carries only the linked-payment details.
        QueryLinkPayResponse queryLinkPayResponse = new QueryLinkPayResponse();
        QueryLinkPayResponseBody queryLinkPayResponseBody = new QueryLinkPayResponseBody();
        queryLinkPayResponseBody.setDetails(queryLinkPayDetails);
        queryLinkPayResponse.setHeader(request.getHeader());
        queryLinkPayResponse.setBody(queryLinkPayResponseBody);

        return queryLinkPayResponse;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.QueryPay.PAY_FOR_LINKPAY.name();
    }

    /**
     * Keeps only submitted, unknown and submitting records and groups them in a HashMap by detail
     * sequence id. Example: d1/submitted, d1/unknown, d2/submitting and d3 with any other status
     * give two lists, [d1, d1] and [d2]. Records with a null detail sequence id share one group.
     * An empty input returns an empty set.
     */
    public static Set<List<PaymentInfo>> setOfLinkPay(List<PaymentInfo> infos) {
        Map<String, List<PaymentInfo>> map = Maps.newHashMap();
        List<PaymentInfo> toQuery = infos.stream().filter(info -> info.getStatus() == PaymentState.SUBMITED.getId()
                || info.getStatus() == PaymentState.UNKNOWN.getId()
                || info.getStatus() == PaymentState.SUBMITTING.getId()
        ).collect(Collectors.toList());
        for (PaymentInfo info : toQuery) {
            String detailSeqID = info.getDetailSeqID();
            if (map.containsKey(detailSeqID)) {
                map.get(detailSeqID).add(info);
            } else {
                map.put(detailSeqID, Lists.newArrayList());
                map.get(detailSeqID).add(info);
            }
        }
        return Sets.newHashSet(map.values());
    }

}
