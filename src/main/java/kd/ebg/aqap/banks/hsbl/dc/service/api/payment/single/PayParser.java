/*
 * Reads the bank's JSON reply to a payment submission and sets one outcome on every passed
 * payment: FAIL for an error or a rejection, otherwise SUBMITED with the bank reference id stored
 * on the payments.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.api.HsblPgpHelper;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PayParser {

    /**
     * Decision order: a non-empty "error" field wins and uses error/description as the bank code
     * and message. Otherwise a statusCode of RJCT in any letter case fails the payments with
     * statusCode/statusDesc. Otherwise the payments are submitted.
     */
    public static void parsePay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(PayParser.class);
        logger.info("返回报文："+rspStr);
        JSONObject payRsp = JSONObject.parseObject(rspStr);
        String error = payRsp.getString("error");
        String description = payRsp.getString("description");
        if (!StringUtils.isEmpty(error)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败","PayParser_0","ebg-aqap-banks-hsbl-dc", new Object[0]), error, description);
        } else {
            String statusCode = payRsp.getString("statusCode");
            String statusDesc = payRsp.getString("statusDesc");
            if ("RJCT".equalsIgnoreCase(statusCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败","PayParser_0","ebg-aqap-banks-hsbl-dc", new Object[0]),  statusCode, statusDesc);
            } else {
                //返回报文解密
                String base64 = payRsp.getString("responseBase64");
                // responseBase64 is decrypted and checked before any state is set, so a decryption
                // failure throws a service exception and leaves the payments unmarked. The
                // decrypted text is only logged.
                try {
                    String origin = HsblPgpHelper.decry(base64);
                    logger.info("解密验签后的原文:"+origin);
                } catch (Throwable e) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解密验签时发生异常:%s","PayParser_5","ebg-aqap-banks-hsbl-dc", new Object[0]), e.getMessage()), e);
                }

                String referenceId = payRsp.getString("referenceId");
                // referenceId is saved as the hsbl_referenceId system field, even when it is null,
                // so that later queries can use it.
                PaymentInfoSysFiled.set(Arrays.asList(paymentInfos), "hsbl_referenceId", referenceId);
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", statusCode, statusDesc);
            }
        }
    }

}
