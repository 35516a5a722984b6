/*
 * Checks a bank reply to a payment status query and sets one shared state on every given payment.
 * parseQueryPay first runs the raw reply through MsgParser.getReceMsg, then parseQueryLinkPay
 * rejects any reply whose response code is not SUC0000. It reads buscd1 and buscd2 from the first
 * ntqrylkpz1 entry only and maps them to fail, success, in-process or unknown.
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

/**
 * 查询付款解析器
 */
public class QueryPayParser {
    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        String res;
        // The string from MsgParser.getReceMsg, not rspStr itself, is what gets checked and parsed
        // as JSON.
        res = MsgParser.getReceMsg(rspStr, logger);
        parseQueryLinkPay(paymentInfos, res);
    }

    public void parseQueryLinkPay(PaymentInfo[] paymentInfos, String res) throws EBServiceException {
        BankResponse response = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000 ends parsing with a service exception carrying the bank's
        // message, and no payment state is touched.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("银行返回异常：%s", "QueryPayParser_14", "ebg-aqap-banks-cmb-opa", new Object[0])
                    , response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(res);

        JSONObject resp = request.getJSONObject("response");
        JSONObject head = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");


        JSONArray array = body.getJSONArray("ntqrylkpz1");
        if (array != null && array.size() > 0) {
            // Only the first entry is read, and its result is applied to the whole paymentInfos
            // array.
            JSONObject bb1payopz1 = array.getJSONObject(0);
            String buscd2 =   bb1payopz1.getString("buscd2");
            String buscd1 =   bb1payopz1.getString("buscd1");
            String rtnNar =   bb1payopz1.getString("rtnNar");
            // The order of the checks decides ties: an E in buscd1 means failure whatever buscd2
            // holds. For example, buscd1 "E" with buscd2 "S" gives FAIL, but buscd1 "A" with
            // buscd2 "S" gives SUCCESS, because S in buscd2 is tested before the in-process codes.
            if ("E".equals(buscd1)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), buscd1, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
            } else if ("E".equals(buscd2)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), buscd1, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
            }
            else if ("S".equals(buscd2)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "QueryPayParser_2", "ebg-aqap-banks-cmb-opa", new Object[0]), buscd1, ResManager.loadKDString("交易成功", "QueryPayParser_2", "ebg-aqap-banks-cmb-opa", new Object[0]));
            }
            else if ("B".equals(buscd2)) {
                // B in buscd2 is also recorded as SUCCESS, but with its own message text.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, ResManager.loadKDString("退票", "QueryPayParser_3", "ebg-aqap-banks-cmb-opa", new Object[0]), buscd1, ResManager.loadKDString("退票", "QueryPayParser_3", "ebg-aqap-banks-cmb-opa", new Object[0]));
            }
            else if ("A".equals(buscd1) || "K".equals(buscd1) || "T".equals(buscd1)
                    ||"A".equals(buscd2) || "K".equals(buscd2) || "T".equals(buscd2)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "QueryPayParser_8", "ebg-aqap-banks-cmb-opa", new Object[0]), buscd1, ResManager.loadKDString("银行处理中", "QueryPayParser_8", "ebg-aqap-banks-cmb-opa", new Object[0]));
            }
            else {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "QueryPayParser_9", "ebg-aqap-banks-cmb-opa", new Object[0]), buscd1, ResManager.loadKDString("交易状态未知", "QueryPayParser_9", "ebg-aqap-banks-cmb-opa", new Object[0]));
            }
        } else {
            // A missing or empty ntqrylkpz1 array gives UNKNOWN, with the bank's response code and
            // message in place of buscd1.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "QueryPayParser_9", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
        }
    }
}
