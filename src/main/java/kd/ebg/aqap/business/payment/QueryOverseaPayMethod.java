/*
 * Answers a query on an overseas payment batch. After the payment permission check it requires a
 * non-blank batch id, loads the batch's stored PaymentInfo records, and rejects an empty result
 * with an "unknown_batch" pre-check exception. The records are grouped with
 * QueryPaymentUtil.setOfPay and passed to QueryPaymentUtil.async with the request. The response is
 * built from the records as loaded.
 */
package kd.ebg.aqap.business.payment;

import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.business.payment.utils.OverseaPaymentConvertUtil;
import kd.ebg.aqap.business.payment.utils.QueryPaymentUtil;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayResponse;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StrUtil;

public class QueryOverseaPayMethod implements EBServiceMethod<QueryOverseaPayRequest, QueryOverseaPayResponse> {

    @Override
    public QueryOverseaPayResponse executeClientRequest(QueryOverseaPayRequest request, EBContext context) {
        AccessUtils.checkPaymentAllowed(context);
        String batchSeqID = request.getBody().getBatchSeqId();
        // A blank id throws IllegalArgumentException straight to the caller; there is no catch
        // here to turn it into a pre-check exception.
        Preconditions.checkArgument(StrUtil.isNotBlank(batchSeqID), ResManager.loadKDString("批次流水号 不能为空","QueryOverseaPayMethod_0","ebg-aqap-business", new Object[0]));

        List<PaymentInfo> infoList = PaymentInfoService.getInstance().selectByBatchSeqID(batchSeqID);
        if (infoList.isEmpty()) {
            throw EBExceiptionUtil.preCheckException("unknown_batch", String.format(ResManager.loadKDString("查无此批次号: %s","QueryOverseaPayMethod_2","ebg-aqap-business", new Object[0]), batchSeqID));
        }

        Set<List<PaymentInfo>> paymentInfoSet = QueryPaymentUtil.setOfPay(infoList);
        QueryPaymentUtil.async(paymentInfoSet, request);
        return OverseaPaymentConvertUtil.getQueryOverseaPayResponse(infoList, request);
    }


    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Returns a fixed string instead of a BizName constant name.
     */
    public String bizName() {
        return "queryOverseaPay";
    }
}
