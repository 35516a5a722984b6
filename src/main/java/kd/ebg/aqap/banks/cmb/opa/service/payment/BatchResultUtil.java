/*
 * Asks the bank for the per-item results of a batch payment with business code NTAGDINF and writes
 * each returned item's outcome onto the matching PaymentInfo. packSearch builds the query from the
 * reqnbr system field of the first payment. getBusMod sends it, checks for SUC0000 and walks the
 * ntagcdtly1 records. Each record is matched to a payment by comparing its trxseq with the
 * payment's bank serial number, left-padded to eight digits. With isAllFail set only the bank's
 * message text is copied; otherwise the status code decides each payment's state.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class BatchResultUtil {
    /**
     * One static logger is shared by all the static methods, including the warning for unmatched
     * records.
     */
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BatchResultUtil.class);

    public static String packSearch(PaymentInfo[] paymentInfos) throws EBServiceException {
        JSONObject ntagdinfy1 = new JSONObject();
        // The query covers the batch named by the first payment's reqnbr field; the other payments
        // in the array add nothing to the request.
        ntagdinfy1.put("reqnbr", PaymentInfoSysFiled.get(paymentInfos[0], "reqnbr"));
        JSONObject body = new JSONObject();
        body.put("ntagdinfy1", ntagdinfy1);
        String bizCode = "NTAGDINF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * Passing false gives the full status mapping rather than the message-only fill used for an
     * all-failed batch.
     */
    public static void getBusMod(PaymentInfo[] paymentInfos) throws EBServiceException {
        getBusMod(paymentInfos, false);

    }

    public static void getBusMod(PaymentInfo[] paymentInfos, boolean isAllFail) throws EBServiceException {

        String rqstStr = packSearch(paymentInfos);
        logger.info("明细查询发送给银行的最终数据：" + rqstStr);
        String rspStr = PostUtil.sendMsg(rqstStr);
        rspStr = MsgParser.getReceMsg(rspStr, logger);
        BankResponse response = MsgParser.getResponse(rspStr, logger);
        // A non-success code fails the whole call before any payment is touched, so no partial
        // states are written.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "BatchResultUtil_7", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(rspStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject head = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        // Each entry of ntagcdtly1 carries one item's trxseq, status code, error code and error
        // text.
        JSONArray ntagcdtly1 = body.getJSONArray("ntagcdtly1");

        for (int i = 0; i < ntagcdtly1.size(); i++) {

            JSONObject object = (JSONObject)ntagcdtly1.get(i);

            String trxseq = object.getString("trxseq");
            String stscod = object.getString("stscod");
            String errcod = object.getString("errcod");
            String errdsp = object.getString("errdsp");

            // The lookup returns null and logs a warning when trxseq matches none of the given
            // payments.
            PaymentInfo payment = selectPaymentInfo(paymentInfos, trxseq);
            // 批量全部失败时只回填银行返回信息
            if (isAllFail) {
                // The null check means bank records with no matching payment are passed over in
                // this branch.
                if (payment != null) {
                    payment.setBankMsg(errdsp);
                }
            } else {
                if ("S".equals(stscod)) {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.SUCCESS, ResManager.loadKDString("交易成功", "BatchResultUtil_1", "ebg-aqap-banks-cmb-opa", new Object[0]), stscod, errdsp);
                } else if ("E".equals(stscod)) {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.FAIL, ResManager.loadKDString("交易失败", "BatchResultUtil_2", "ebg-aqap-banks-cmb-opa", new Object[0]), errcod, errdsp);
                } else if ("A".equals(stscod)) {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED, ResManager.loadKDString("待处理", "BatchResultUtil_3", "ebg-aqap-banks-cmb-opa", new Object[0]), errcod, errdsp);
                } else if ("I".equals(stscod)) {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.SUBMITED, ResManager.loadKDString("待复核", "BatchResultUtil_4", "ebg-aqap-banks-cmb-opa", new Object[0]), errcod, errdsp);
                } else {
                    EBGBusinessUtils.setPaymentState(payment, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "BatchResultUtil_5", "ebg-aqap-banks-cmb-opa", new Object[0]), errcod, errdsp);
                }
            }
        }


    }

    /**
     * Left-pads to eight characters with zeros, so "123" becomes "00000123". Strings of eight or
     * more characters come back unchanged, and so does an empty string, which matches none of the
     * length checks.
     */
    public static String getSerialNo(String no) {
        if (no.length() == 1) {
            return "0000000" + no;
        } else if (no.length() == 2) {
            return "000000" + no;
        } else if (no.length() == 3) {
            return "00000" + no;
        } else if (no.length() == 4) {
            return "0000" + no;
        } else if (no.length() == 5) {
            return "000" + no;
        } else if (no.length() == 6) {
            return "00" + no;
        } else if (no.length() == 7) {
            return "0" + no;
        } else {
            return no;
        }
    }

    /**
     * A linear scan where the first match wins, so a duplicated serial number always resolves to
     * the earlier payment.
     */
    public static PaymentInfo selectPaymentInfo(PaymentInfo[] infos, String bankDetailSeqId) {
        for (int i = 0; i < infos.length; i++) {
            // The padding makes a bank serial number "42" compare as "00000042", the form that
            // trxseq is checked against here.
            final String no = BusModUtil.getSerialNo(infos[i].getBankSerialNo());
            if (no.equals(bankDetailSeqId)) {
                return infos[i];
            }

        }
        String errorMsg = String.format(ResManager.loadKDString("也许返回了意外的付款指令流水号:%s", "BatchResultUtil_8", "ebg-aqap-banks-cmb-opa", new Object[0]), bankDetailSeqId);
        logger.warn(errorMsg);
        return null;
    }
}
