/*
 * Maps the bank's reply to a single payment into a PaymentState on the given PaymentInfo objects.
 * The state is UNKNOWN when the raw reply contains "ErrMsg" or the body has no bb1payopz1 rows. It
 * is FAIL only when reqSts is "FIN" and rtnFlg is "F", and SUBMITED for any other row. A response
 * code other than SUC0000 throws instead of setting any state.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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

    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);
        // This is a raw substring check made before any parsing. A reply containing "ErrMsg"
        // anywhere leaves the payments UNKNOWN, with the whole reply kept as the message.
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知","PayParser_0","ebg-aqap-banks-cmb-opa",new Object[0]),"",rspStr);
            return;
        }
        // The received message is extracted first, and the overload below parses it as JSON.
        String res = MsgParser.getReceMsg(rspStr,logger);
        parsePay(paymentInfos,res,logger);
    }

    public void parsePay(PaymentInfo[] paymentInfos, String res, EBGLogger logger) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res,logger);
        // The comparison ignores case, so "suc0000" also passes. Any other code aborts without
        // touching payment state.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常%s","PayParser_5","ebg-aqap-banks-cmb-opa",new Object[0]),response.getResponseMessage()));
        }

        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        // The head is read but its value is not used.
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray array = body.getJSONArray("bb1payopz1");
        if (array != null && array.size() > 0) {
            // Only the first row is read, which matches one payment per request.
            JSONObject bb1payopz1 = array.getJSONObject(0);
            String reqSts = bb1payopz1.getString("reqSts");
            String rtnFlg = bb1payopz1.getString("rtnFlg");
            String reqnbr = bb1payopz1.getString("reqnbr");       //请求序号
            // The request number is stored on the payments whatever the outcome, even when the
            // bank omits it.
            PaymentInfoSysFiled.set(paymentInfos, "reqnbr", reqnbr);
            // For example, reqSts "FIN" with rtnFlg "F" gives FAIL with the bank's errCod and
            // errTxt. "FIN" with "S", or any unfinished reqSts, gives SUBMITED.
            if ("FIN".equalsIgnoreCase(reqSts) && "F".equalsIgnoreCase(rtnFlg)) {
                String errCod = bb1payopz1.getString("errCod");
                String errTxt = bb1payopz1.getString("errTxt");
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败","PayParser_2","ebg-aqap-banks-cmb-opa",new Object[0]), errCod, errTxt);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中","PayParser_3","ebg-aqap-banks-cmb-opa",new Object[0]),
                        response.getResponseCode(), response.getResponseMessage());
            }
        } else {
            // An empty or missing row list leaves the outcome UNKNOWN, and the full reply is kept
            // as the message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知","PayParser_0","ebg-aqap-banks-cmb-opa",new Object[0]),
                    ResManager.loadKDString("交易状态未知","PayParser_0","ebg-aqap-banks-cmb-opa",new Object[0]), res);
        }
    }

}
