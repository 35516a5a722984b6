/*
 * Reads the reply to a linked payment submission and records the resulting state on the payments.
 * parsePay treats any raw reply containing the text ErrMsg as an unknown outcome without parsing
 * it further. Any other reply is unwrapped by MsgParser.getReceMsg and passed to parseLinkPay,
 * which checks the reply code and then inspects only the first ntoprrtnz row.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class PayParser {

    /**
     * One logger per instance, used by both methods.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);

    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        // This is a substring test on the whole raw text. The full raw reply becomes the state
        // message, so it can still be inspected.
        if (rspStr.contains("ErrMsg")) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知", "PayParser_0",
                            "ebg-aqap-banks-cmb-opa", new Object[0]), "", rspStr);
        } else {
            String res = MsgParser.getReceMsg(rspStr, logger);
            parseLinkPay(paymentInfos, res);
        }
    }


    public void parseLinkPay(PaymentInfo[] paymentInfos, String res) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res, logger);

        // The comparison here is case-sensitive, and any other code throws with the bank's message
        // before any state is set.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "PayParser_6",
                    "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }

        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");

        JSONObject body = resp.getJSONObject("body");

        JSONArray array = body.getJSONArray("ntoprrtnz");
        if (array != null && array.size() > 0) {
            JSONObject bb1payopz1 = array.getJSONObject(0);
            // This reply uses the lowercase keys reqsts and rtnflg.
            String reqSts = bb1payopz1.getString("reqsts");
            String rtnFlg = bb1payopz1.getString("rtnflg");

            // Only a finished row with rtnflg F counts as FAIL. Every other row, including FIN
            // with S or BNK with a null flag, becomes SUBMITED, and the final result is left to
            // the status query.
            if ("FIN".equals(reqSts) && "F".equals(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "PayParser_2",
                                "ebg-aqap-banks-cmb-opa", new Object[0]),
                        response.getResponseCode(), response.getResponseMessage());
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "PayParser_3",
                                "ebg-aqap-banks-cmb-opa", new Object[0]),
                        response.getResponseCode(), response.getResponseMessage());
            }
        } else {
            // With no rows, the state is UNKNOWN and the full reply text is kept as the message.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知", "PayParser_0",
                            "ebg-aqap-banks-cmb-opa", new Object[0]),
                    ResManager.loadKDString("交易状态未知", "PayParser_0",
                            "ebg-aqap-banks-cmb-opa", new Object[0]), res);
        }
    }

}
