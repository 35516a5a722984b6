/*
 * Handles the bank's reply to an NTAGCSAL salary submission, applying each state update to the
 * whole batch. The two-argument parsePay checks the raw reply for ErrMsg, gets the message through
 * MsgParser, and delegates to the three-argument overload. The overload records the bank's reqnbr
 * and marks the batch submitted on SUC0000, and throws a service exception for any other code.
 * Unlike the other-payment parser, no response code is mapped directly to failure.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class PayParser {

    // 付款交易后响应报文处理
    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        // The logger is created on each call and passed on to the overload.
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);
        // If ErrMsg appears anywhere in the raw text, the batch becomes UNKNOWN with an empty code
        // and the raw reply as message, and parsing is skipped.
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "PayParser_0", "ebg-aqap-banks-cmb-opa", new Object[0]),"",rspStr);
            return;
        }

        //处理返回报文
        String res = MsgParser.getReceMsg(rspStr, logger);
        parsePay(paymentInfos, res, logger);
    }

    // 付款交易后响应报文处理
    public void parsePay(PaymentInfo[] paymentInfos, String res, EBGLogger logger) throws EBServiceException {
        //处理返回报文
        BankResponse response = MsgParser.getResponse(res, logger);
        if ("SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            JSONObject request = JSONObject.parseObject(res);
            JSONObject resp = request.getJSONObject("response");
            JSONObject head = resp.getJSONObject("head");
            JSONObject body = resp.getJSONObject("body");
            JSONArray array = body.getJSONArray("ntagcagcz1");
            // Only the first ntagcagcz1 entry is read. Its reqnbr is stored on every item, both as
            // the last submit request and as the reqnbr system field.
            JSONObject ntagcagcz1 = array.getJSONObject(0);
            String reqnbr = ntagcagcz1.getString("reqnbr");
            if (paymentInfos != null && paymentInfos.length > 0) {
                Arrays.asList(paymentInfos).forEach(info -> info.setLastSubmitRequestReq(reqnbr));
            }
            PaymentInfoSysFiled.set(paymentInfos, "reqnbr", reqnbr);
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-cmb-opa", new Object[0]) ,response.getResponseCode(),response.getResponseMessage());
        } else {
            // Every non-success code, a null one included, becomes a service exception carrying
            // the bank's message.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "PayParser_6","ebg-aqap-banks-cmb-opa",new Object[0]), response.getResponseMessage()));
        }
    }
}
