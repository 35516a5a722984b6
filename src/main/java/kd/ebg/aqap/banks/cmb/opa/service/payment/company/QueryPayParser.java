/*
 * Turns the bank's reply to a payment status query into a PaymentState on the PaymentInfo array
 * passed in. The two-argument parseQueryPay unwraps the raw reply with MsgParser.getReceMsg and
 * hands the text to the three-argument form. That form checks the reply code, reads only the first
 * row of the bb1payqrz1 array, and maps its reqSts and rtnFlg pair to a state through
 * EBGBusinessUtils.setPaymentState. The whole array goes to each setPaymentState call, so that one
 * row decides the state recorded for the array.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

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

public class QueryPayParser {
    /**
     * Takes the raw transport reply; the overload below expects the text that getReceMsg returns
     * from it.
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);
        String res = MsgParser.getReceMsg(rspStr, logger);
        parseQueryPay(paymentInfos, res, logger);
    }


    /**
     * Any reply code other than SUC0000 ends in an EBServiceException that carries the bank's
     * message, so no state is written for such replies.
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String res, EBGLogger logger) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res, logger);

        // The comparison ignores case, so a code of "suc0000" also passes.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常%s", "QueryPayParser_13",
                    "ebg-aqap-banks-cmb-opa", new Object[]{}), response.getResponseMessage()));
        }

        // The text is parsed a second time as a plain JSON tree to reach response.body, because
        // BankResponse only yields the code and message.
        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");

        JSONObject body = resp.getJSONObject("body");

        JSONArray array = body.getJSONArray("bb1payqrz1");
        // A missing or empty array marks the payments UNKNOWN, using the reply code and message
        // because there are no row fields to use.
        if (array != null && array.size() > 0) {
            JSONObject bb1payopz1 = array.getJSONObject(0);
            String reqSts = bb1payopz1.getString("reqSts");
            String rtnFlg = bb1payopz1.getString("rtnFlg");
            String rtnNar = bb1payopz1.getString("rtnNar");
            // Branch order matters. The three FIN checks come first, then R, C and D, which test
            // rtnFlg alone, then AUT and BNK on reqSts. For example, reqSts "AUT" with rtnFlg "R"
            // ends as FAIL, and reqSts "FIN" with a null rtnFlg matches no branch and falls to
            // UNKNOWN.
            if ("FIN".equalsIgnoreCase(reqSts) && "F".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "QueryPayParser_1",
                                "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("FIN".equalsIgnoreCase(reqSts) && "S".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "QueryPayParser_2",
                                "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("FIN".equalsIgnoreCase(reqSts) && "B".equalsIgnoreCase(rtnFlg)) {
                // rtnFlg B is recorded as SUCCESS like S; only the message text differs (the
                // refund label).
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
                        ResManager.loadKDString("退票", "QueryPayParser_3",
                                "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("R".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败,企业审批否决", "QueryPayParser_4",
                                "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("C".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败,企业撤销", "QueryPayParser_5",
                                "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("D".equalsIgnoreCase(rtnFlg)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败,企业过期不审批", "QueryPayParser_6",
                                "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("AUT".equals(reqSts)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("等待审批", "QueryPayParser_7",
                                "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else if ("BNK".equals(reqSts)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                        ResManager.loadKDString("银行处理中", "QueryPayParser_8",
                                "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
            } else {
                // An unmatched combination reports the reply code and message rather than rtnFlg
                // and rtnNar.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易状态未知", "QueryPayParser_9",
                                "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
            }
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易状态未知", "QueryPayParser_9",
                            "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        }
    }
}
