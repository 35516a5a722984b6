/*
 * Reads the bank's reply to a salary-payment result query and writes payment states onto the given
 * batch. parseQueryPay extracts the message body with MsgParser. parse then checks the response
 * code, walks the "ntagcinqz" array and maps each entry's reqsta and rtnflg onto the payment
 * infos. A finished success, and a whole-batch failure when configured, hands off to
 * BatchResultUtil.getBusMod for per-detail results. selectPaymentInfo is a separate lookup that
 * matches one bank detail serial number to one payment info.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.salary;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BatchResultUtil;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class QueryPayParser {

    EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    /**
     * Entry point for the raw bank text. Callers that already hold the body produced by getReceMsg
     * can call parse directly, since it is public.
     */
    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {

        String res = MsgParser.getReceMsg(rspStr, logger);
        parse(paymentInfos, res);
    }


    public void parse(PaymentInfo[] paymentInfos, String res) throws EBServiceException {

        BankResponse response = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000 (case ignored) throws before any payment info is touched, so
        // their states stay as they were.
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "QueryPayParser_14", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }

        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        JSONObject head = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray payItems = body.getJSONArray("ntagcinqz");
        // Each entry is applied to the whole paymentInfos array rather than to one matching item.
        // When there are several entries, a later entry overwrites the state set by an earlier
        // one.
        for (int i = 0; i < payItems.size(); i++) {
            JSONObject object = (JSONObject) payItems.get(i);
            String reqsta = object.getString("reqsta");
            String rtnflg = object.getString("rtnflg");

            // FIN means the bank has finished, and rtnflg then gives the outcome. Under FIN, an
            // rtnflg outside S, F, R, D and C leaves states unchanged. A reqsta outside FIN, AUT,
            // NTE and BNK also leaves them unchanged.
            if ("FIN".equals(reqsta)) {
                /*
                 * 成功 S；
                 * 失败 F；
                 * 企业审批否决 R；
                 * 企业过期不审批 D；
                 * 企业撤销 C
                 * */
                if ("F".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnflg, ResManager.loadKDString("整批交易失败", "QueryPayParser_11", "ebg-aqap-banks-cmb-opa", new Object[0]));
                    // With this config flag on, a whole-batch failure still fetches per-detail
                    // results through getBusMod, called with true as the extra argument.
                    if (BankBusinessConfig.isSalaryFailSearchMsg()) {
                        BatchResultUtil.getBusMod(paymentInfos, true);
                    }
                } else if ("R".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnflg, ResManager.loadKDString("交易失败,企业审批否决", "QueryPayParser_4", "ebg-aqap-banks-cmb-opa", new Object[0]));
                } else if ("D".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnflg, ResManager.loadKDString("交易失败,企业过期不审批", "QueryPayParser_6", "ebg-aqap-banks-cmb-opa", new Object[0]));
                } else if ("C".equals(rtnflg)) {
                    EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败", "QueryPayParser_1", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnflg, ResManager.loadKDString("交易失败,企业撤销", "QueryPayParser_5", "ebg-aqap-banks-cmb-opa", new Object[0]));
                } else if ("S".equals(rtnflg)) {
                    //成功，查询明细
                    BatchResultUtil.getBusMod(paymentInfos);
                }
            } else if ("AUT".equals(reqsta) || "NTE".equals(reqsta) || "BNK".equals(reqsta)) {
                //审批中，待发送，处理中
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", rtnflg, ResManager.loadKDString("银行处理中", "QueryPayParser_8", "ebg-aqap-banks-cmb-opa", new Object[0]));
            }
        }
    }

    /**
     * Normalizes each payment's bank serial number through BusModUtil.getSerialNo and compares it
     * to bankDetailSeqId, ignoring case. It returns the first hit. When nothing matches, it logs a
     * warning and returns null, so callers must handle null.
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] infos, String bankDetailSeqId) {

        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);
        for (int i = 0; i < infos.length; i++) {
            String no = BusModUtil.getSerialNo(infos[i].getBankSerialNo());
            if (no.equalsIgnoreCase(bankDetailSeqId)) {
                return infos[i];
            }
        }
        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令流水号:%s", "QueryPayParser_15", "ebg-aqap-banks-cmb-opa", new Object[0]), bankDetailSeqId);//NOSONAR
        logger.warn(errorMsg);
        return null;
    }


}
