/*
 * Reads the bank's JSON reply to a status query and writes one payment state onto every supplied
 * payment. A non-empty error field short-circuits to UNKNOWN before any decryption. Otherwise
 * responseBase64 is decrypted and verified through HsblPgpHelper, and the outer statusCode is
 * mapped to FAIL, SUBMITED, SUCCESS or UNKNOWN.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.api.HsblPgpHelper;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * @Description 单笔交易查询接口 Response
 */
public class QueryPayParser {

    public static void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);
        logger.info("返回报文：" + rspStr);

        JSONObject payRsp = JSONObject.parseObject(rspStr);
        String error = payRsp.getString("error");
        String description = payRsp.getString("description");
        if (!StringUtils.isEmpty(error)) {
            // An error reply is recorded as UNKNOWN, with the error as code and the description as
            // message, not as FAIL.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", error, description);
            return;
        }

        String statusCode = payRsp.getString("statusCode");
        String statusDesc = payRsp.getString("statusDesc");
        String base64 = payRsp.getString("responseBase64");
        String origin;
        // A decryption or verification failure becomes a service exception. The decrypted text
        // itself is only logged, and the state below is taken from the unencrypted statusCode
        // field.
        try {
            origin = HsblPgpHelper.decry(base64);
            logger.info("解密验签后的原文:" + origin);

        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解密验签时发生异常:%s", "QueryPayParser_8", "ebg-aqap-banks-hsbl-dc", new Object[0]), e.getMessage()), e);
        }

        // Codes compare case-insensitively, so "acsc" counts as SUCCESS. A missing (null) or
        // unlisted code falls through to UNKNOWN.
        if ("RJCT".equalsIgnoreCase(statusCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", statusCode, statusDesc);
        } else if ("PART".equalsIgnoreCase(statusCode)
                || "ACCP".equalsIgnoreCase(statusCode)
                || "ACTC".equalsIgnoreCase(statusCode)
                || "ACWC".equalsIgnoreCase(statusCode)) {
            // PART, ACCP, ACTC and ACWC are recorded as SUBMITED, meaning accepted but not yet
            // final.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", statusCode, statusDesc);
        } else if ("ACSC".equalsIgnoreCase(statusCode)
                || "ACSP".equalsIgnoreCase(statusCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS, "", statusCode, statusDesc);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", statusCode, statusDesc);
        }
    }

}
