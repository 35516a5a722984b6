/*
 * Turns the bank's reply to the batch status query into states on the given PaymentInfo objects.
 * The header is checked first. A code other than BIZ_SUCCESS, or a successful reply with no list
 * entries, leaves the whole batch UNKNOWN. Otherwise each list entry is matched to a payment by
 * serialNo, and its txStatus is mapped to SUCCESS, FAIL, SUBMITED or UNKNOWN. A final pass then
 * downgrades still-submitted payments whose wait has timed out.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 付款状态查询(境外付款)
 */
public class QueryPayParser{

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        BankResponse rsp = HSBL_DC_Parser.parseHeader(root);
        // BIZ_FAIL and any unrecognised code are handled alike: the header code and message are
        // recorded, and every payment is set unconfirmed rather than failed.
        if ("BIZ_FAIL".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                ResManager.loadKDString("交易未确认", "QueryPayParser_5", "ebg-aqap-banks-hsbl-dc", new Object[0]), rsp.getResponseCode(),
                    rsp.getResponseMessage());
            return;
        } else if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())){
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                ResManager.loadKDString("交易未确认", "QueryPayParser_5", "ebg-aqap-banks-hsbl-dc", new Object[0]), rsp.getResponseCode(),
                    rsp.getResponseMessage());
            return;
        }
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body,"rspPara");

        List lists = rspPara.getChildren("list");

        // With no list entries there are no per-payment results, so every payment is set UNKNOWN
        // with the header code and message.
        if (null == lists || lists.size() == 0) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                ResManager.loadKDString("交易未确认", "QueryPayParser_5", "ebg-aqap-banks-hsbl-dc", new Object[0]), rsp.getResponseCode(),
                    rsp.getResponseMessage());
            return;
        }
        for(int i = 0; i < lists.size(); i++) {
            Element list = (Element)lists.get(i);
            String serialNo = JDomUtils.getChildTextTrim(list,"serialNo");
            String txStatus = JDomUtils.getChildTextTrim(list,"txStatus");
            // code and msg from the status child are stored as the bank code and message with
            // whichever state is chosen below.
            Element status = JDomUtils.getChildElement(list,"status");
            String returnCode = JDomUtils.getChildTextTrim(status,"code");
            String returnMsg = JDomUtils.getChildTextTrim(status,"msg");
            // Entries are matched by the detail sequence id that the request sent as serialNo. An
            // entry with no matching payment is only logged. Payments the bank never lists keep
            // their state, apart from the timeout pass below.
            PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, serialNo);
            if (null == info){
                logger.error("未匹配到流水号"+serialNo+"的付款记录");
            }else {
                // BCC_PAY_SUCCESS gives SUCCESS, and BCC_PAY_ID_NOT_EXIST and BCC_PAY_FAIL give
                // FAIL. BCC_PAY_SUBMT_SUCCESS gives SUBMITED or UNKNOWN, and any other value gives
                // UNKNOWN.
                if ("BCC_PAY_SUCCESS".equalsIgnoreCase(txStatus)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS,
                        ResManager.loadKDString("交易成功", "QueryPayParser_6", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                } else if ("BCC_PAY_ID_NOT_EXIST".equalsIgnoreCase(txStatus)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "QueryPayParser_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                }else if ("BCC_PAY_FAIL".equalsIgnoreCase(txStatus)) {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL,
                        ResManager.loadKDString("交易失败", "QueryPayParser_0", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                }else if ("BCC_PAY_SUBMT_SUCCESS".equalsIgnoreCase(txStatus)) {
                    // The submit-success time is converted to a Date in the system default zone
                    // and checked against the configured timeout. Once past it, a payment the bank
                    // still reports as submitted becomes UNKNOWN instead of SUBMITED.
                    if(BankBusinessConfig.isPayStateTimeout(Date.from(Instant.from(info.getSubmitSuccessTime().atZone(ZoneId.systemDefault()))))){
                        EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                            ResManager.loadKDString("交易未确认", "QueryPayParser_5", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                    }else{
                        EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                            ResManager.loadKDString("银行处理中", "QueryPayParser_7", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                    }
                }else {
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                        ResManager.loadKDString("交易未确认", "QueryPayParser_5", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                }
            }
        }
        // Covers every payment that is SUBMITED after the loop, including ones absent from the
        // reply. Past the timeout it becomes UNKNOWN with a timeout message, and its bank code and
        // message are left as they were.
        for (PaymentInfo info : paymentInfos) {
            if (PaymentState.SUBMITED.getId() == info.getStatus()
                    && BankBusinessConfig.isPayStateTimeout(Date.from(Instant.from(info.getSubmitSuccessTime().atZone(ZoneId.systemDefault()))))) {
                logger.info("付款状态同步超时，设置付款状态未交易未确认");
                info.setStatus(PaymentState.UNKNOWN.getId());
                info.setStatusMsg(ResManager.loadKDString("付款状态同步超出限定时间",
                        "QueryPayParser_3", "ebg-aqap-banks-hsbl-dc", new Object[0]));
            }
        }
    }

}
