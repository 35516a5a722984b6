/*
 * Asks the bank for the status of one payment that PaymentImpl sent earlier. pack sends busCode
 * "2", the payer account, the submit-success date and the orderNo that PaymentImpl used. doBiz
 * posts this body to selsingletrans through PostUtil.sendMsg, and parse maps the decrypted
 * dealStatus onto a PaymentState for every PaymentInfo in the request. Unlike PaymentImpl.doBiz,
 * every failure here, parse errors included, is rethrown as a service exception.
 */
package kd.ebg.aqap.banks.wzb.opa.services.payment.single;

import com.alibaba.fastjson.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.util.GetStore;
import kd.ebg.aqap.banks.wzb.opa.util.MsgParser;
import kd.ebg.aqap.banks.wzb.opa.util.PackerUtil;
import kd.ebg.aqap.banks.wzb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPaymentImpl.class);

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo info = paymentInfos.get(0);
        JSONObject body = PackerUtil.getBody();
        body.put("busCode", "2");
        body.put("payAcctNo", info.getAccNo());
        // The submit-success time must be set, because a null value throws and is wrapped by
        // doBiz; it is formatted as eight digits, year then month then day.
        body.put("startDate", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        body.put("orderNo", info.getBankBatchSeqID());
        return JSONObject.toJSONString(body);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // This marker string is checked before decryption because it is not JSON.
        // HttpUtil.execPostOrPut returns the same text for HTTP 501, and here the payments simply
        // stay SUBMITED.
        if ("ebgprocess".equals(responseStr)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已发送 银行处理状态", "QueryPaymentImpl_1", "ebg-aqap-banks-wzb-opa", new Object[0]), "", "");
            return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
        }
        String result = MsgParser.getReceMsg(responseStr);
        JSONObject response = JSONObject.parseObject(result);
        // If the decrypted reply has no data object, the following getString calls throw on null,
        // and doBiz wraps that.
        JSONObject data = response.getJSONObject("data");
        String dealStatus = data.getString("dealStatus");
        String failedReason = data.getString("failedReason");
        // The mapping is "0" to SUBMITED, "1" to SUCCESS, "2" to FAIL and anything else, null
        // included, to UNKNOWN. For example, dealStatus "2" with failedReason "x" sets FAIL with
        // code "2" and message "x".
        if ("0".equals(dealStatus))
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已发送 银行处理状态", "QueryPaymentImpl_1", "ebg-aqap-banks-wzb-opa", new Object[0]), "",
                    "");
        else if ("1".equals(dealStatus))
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", dealStatus, ResManager.loadKDString("交易成功", "QueryPaymentImpl_2", "ebg-aqap-banks-wzb-opa", new Object[0]));
        else if ("2".equals(dealStatus))
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", dealStatus, failedReason);
        else
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", dealStatus, failedReason);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "selsingletrans";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("支付状态查询", "QueryPaymentImpl_3", "ebg-aqap-banks-wzb-opa", new Object[0]);
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        // The base URL from GetStore is used as the prefix, so the "ip" parameter must supply the
        // scheme and host.
        String url = GetStore.getBaseUrl() + "/V1/P01507/S01/selsingletrans";

        try {
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr, url);
            return parse(request, rspStr);
        } catch (Throwable t) {
            throw EBExceiptionUtil.serviceException(t);
        }
    }
}
