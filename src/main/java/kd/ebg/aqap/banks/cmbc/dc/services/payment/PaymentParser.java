/*
 * Turns the bank's responses for payment submission and payment status queries into PaymentState
 * updates on the given PaymentInfo. Both methods read the common response header first and look at
 * the body only when the response code is "0". Any exception while parsing or mapping is caught
 * and recorded as UNKNOWN, so neither method lets parsing errors out. A successful submission is
 * only marked SUBMITED; the final outcome comes from a later parseQueryPay call.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PaymentParser {
    /**
     * Bank codes W3076, validation.usage.for.transfer.error and 10109 mark the payment FAIL.
     * Validaation.check.TransTime marks it FAIL only when the message contains "Error". Any other
     * non-zero code leaves the state UNKNOWN so the payment can still be checked by a query. Code
     * "0" gives SUBMITED with empty bank code and message.
     */
    public static void parsePay(PaymentInfo paymentInfo, String rspStr) throws EBServiceException {
        try {
            String encoding = RequestContextUtils.getCharset();
            Element root = JDomUtils.string2Root(rspStr, encoding);
            BankResponse bankResponse = Parser.parseResponse(root);

            // The header codes are compared ignoring case, as are the FAIL codes below.
            if (!"0".equalsIgnoreCase(bankResponse.getResponseCode())) {
                if ("W3076".equalsIgnoreCase(bankResponse.getResponseCode())
                    || "validation.usage.for.transfer.error".equalsIgnoreCase(
                    bankResponse.getResponseCode())||"10109".equalsIgnoreCase(bankResponse.getResponseCode())) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "PaymentParser_0",
                          "ebg-aqap-banks-cmbc-dc", new Object[] {}),
                        bankResponse.getResponseCode(), bankResponse.getResponseMessage());

                } else if ("Validaation.check.TransTime".equalsIgnoreCase(
                    bankResponse.getResponseCode()) && bankResponse.getResponseMessage()
                        .indexOf("Error") != -1) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "PaymentParser_0",
                          "ebg-aqap-banks-cmbc-dc", new Object[] {}),
                        bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "PaymentParser_1",
                            "ebg-aqap-banks-cmbc-dc", new Object[] {}),
                        bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                }
            } else {
                //单笔响应没有statusId 因此默认为已接收,查询时还需要再次进行状态更新
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已接收", "PaymentParser_2",
                        "ebg-aqap-banks-cmbc-dc", new Object[]{}),
                    "", "");
            }
        } catch (Exception e) {
            /**
             *  交易结果未知
             */
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                String.format(
                    ResManager
                        .loadKDString("交易结果未知:%S", "PaymentParser_8", "ebg-aqap-banks-cmbc-dc",
                            new Object[] {}),
                    e.getMessage()), "", "");
        }

    }

    /**
     * Header code E1602, meaning the original transaction does not exist, is FAIL with an empty
     * message. Other non-zero header codes are UNKNOWN. On "0", the statusId block decides the
     * outcome: statusCode "0" is SUCCESS, "2" is FAIL, "4" is SUBMITED, and any other code, such
     * as 1, 5 or 9, is UNKNOWN.
     */
    public static void parseQueryPay(PaymentInfo paymentInfo, String rspStr)
        throws EBServiceException {
        try {
            String encoding = RequestContextUtils.getCharset();
            Element root = JDomUtils.string2Root(rspStr, encoding);
            BankResponse bankResponse = Parser.parseResponse(root);

            if (!"0".equalsIgnoreCase(bankResponse.getResponseCode())) {
                if ("E1602".equalsIgnoreCase(bankResponse.getResponseCode())) {
                    /**
                     * 原交易不存在，直接判断为失败
                     */

                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "",
                        bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易结果未知", "PaymentParser_1",
                            "ebg-aqap-banks-cmbc-dc", new Object[] {}),
                        bankResponse.getResponseCode(), bankResponse.getResponseMessage());
                }
            } else {

                // A response without xDataBody causes a NullPointerException here, which the catch
                // turns into UNKNOWN.
                Element xDataBody = root.getChild("xDataBody");
                Element statusId = xDataBody.getChild("statusId");

                // A body without statusId cannot be judged, so the payment stays UNKNOWN instead
                // of being treated as failed.
                if (null == statusId) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                        ResManager.loadKDString("银行返回的statusId节点为空","PaymentParser_4", "ebg-aqap-banks-cmbc-dc", new Object[]{}), "",
                        "");
                } else {
                    String statusCode = ParserUtils.checkUnNullableElement(statusId, "statusCode");
                    // 0成功，1部份成功，2失败，4处理中，5待确认，9全部成功 第一次查询时有可能会返回1，5，9
                    String statusSeverity = ParserUtils
                        .checkUnNullableElement(statusId, "statusSeverity");
                    String statusErrMsg = ParserUtils
                        .checkUnNullableElement(statusId, "statusErrMsg");

                    String msg = statusErrMsg;
                    // The severity is put directly in front of the error message when it is
                    // present, with no separator. For example, severity "A" and message "B" become
                    // "AB".
                    if (!StringUtils.isEmpty(statusSeverity))
                        msg = statusSeverity + statusErrMsg;

                    // The bank message and raw status code are stored before the state is chosen,
                    // so they are kept for every statusCode, including unrecognised ones.
                    paymentInfo.setBankMsg(msg);
                    paymentInfo.setBankStatus(statusCode);

                    if ("0".equalsIgnoreCase(statusCode)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS,
                            ResManager.loadKDString("交易成功", "PaymentParser_5",
                                "ebg-aqap-banks-cmbc-dc", new Object[] {}),
                            statusCode, msg);
                        //success判断
                    } else if ("2".equalsIgnoreCase(statusCode)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL,
                            ResManager.loadKDString("交易失败", "PaymentParser_0",
                              "ebg-aqap-banks-cmbc-dc", new Object[] {}),
                            statusCode, msg);
                        //fail判断
                    } else if ("4".equalsIgnoreCase(statusCode)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "PaymentParser_6",
                              "ebg-aqap-banks-cmbc-dc", new Object[] {}),
                            statusCode, msg);
                    } else {
                        /**
                         * 交易未确认
                         */
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易未确认", "PaymentParser_7",
                                "ebg-aqap-banks-cmbc-dc", new Object[] {}),
                            statusCode, msg);
                    }
                }

            }
        } catch (Exception e) {
            /**
             *  交易结果未知
             */
            EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN,
                String.format(
                    ResManager
                        .loadKDString("交易结果未知:%s", "PaymentParser_9", "ebg-aqap-banks-cmbc-dc",
                            new Object[] {}),
                    e.getMessage()), "", "");
        }
    }
}
