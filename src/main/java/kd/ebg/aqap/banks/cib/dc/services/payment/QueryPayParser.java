/*
 * Reads the bank's status reply for a single payment and writes the resulting state onto the first
 * PaymentInfo. A return code other than "0" leaves the payment UNKNOWN with the bank's message. On
 * "0", a TO value of "-1" also means UNKNOWN, because the bank has no record. Otherwise the
 * transfer processing code is mapped to a PaymentState.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 查询单笔付款状态应答
 */
public class QueryPayParser {


    EBGLogger log = EBGLogger.getInstance().getLogger(QueryPayParser.class);

    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) throws EBServiceException {
        // Every getChild call assumes the element exists. A reply missing any of these nodes ends
        // in a NullPointerException rather than a state update.
        Element root = CIB_DC_Parser.parseString2Root(rspStr);

        Element SECURITIES_MSGSRSV1 = root.getChild("SECURITIES_MSGSRSV1");
        Element XFERINQTRNRS = SECURITIES_MSGSRSV1.getChild("XFERINQTRNRS");
        XFERINQTRNRS.getChildText("TRNUID");

        Element pub = XFERINQTRNRS.getChild("STATUS");
        String recode = pub.getChildTextTrim("CODE");//日志根据返回码记录
        log.info("return code:" + recode);
        if ("0".equalsIgnoreCase(recode)) {//表示成功
            String reMessage = pub.getChildTextTrim("MESSAGE");
            String errorMessage = pub.getChildText("MESSAGE");
            // bankMsg prefers the trimmed MESSAGE and falls back to the raw text only when the
            // trimmed one is empty, for example a whitespace-only message.
            String bankMsg = StringUtils.isEmpty(reMessage) ? errorMessage : reMessage;

            Element XFERINQRS = XFERINQTRNRS.getChild("XFERINQRS");
            Element li = XFERINQRS.getChild("XFERLIST");
			/*如果一笔款项查询接口没有问题就只有0或1，对于TO节点我们外层先去判断返回码是否是0，然后再判断该值是否是-1*/
            String to = li.getChildText("TO");
            // TO "-1" sets the state to UNKNOWN with the explanatory text and returns before XFER
            // is read.
            if ("-1".equalsIgnoreCase(to)) {
                String msg = ResManager.loadKDString("同步付款状态返回节点<TO>-1<TO>，表示无此记录，请和银行人员核实该交易最终状态。",
                        "QueryPayParser_0", "ebg-aqap-banks-cib-dc", new Object[0]);
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, msg, recode, bankMsg);
                return;
            }
            Element e = li.getChild("XFER");
            Element er = e.getChild("XFERPRCSTS");
            String xferprCode = er.getChildText("XFERPRCCODE");
            String message = er.getChildText("MESSAGE");

            // When either the processing code or its message is present, the pair replaces the
            // header message, for example "PAYOUT, done". A missing part appears as the text null.
            if (!StringUtils.isEmpty(xferprCode) || !StringUtils.isEmpty(message)) {
                bankMsg = xferprCode + ", " + message;
            }
            // CANCEL and FAIL both map to FAIL, PAYOUT to SUCCESS, and the three audit codes to
            // SUBMITED. Any other code, including none, maps to UNKNOWN.
            if ("CANCEL".equalsIgnoreCase(xferprCode)) {//已经自动撤单
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, "", recode, bankMsg);
            } else if ("PAYOUT".equalsIgnoreCase(xferprCode)) {//付款成功
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUCCESS, "", recode, bankMsg);
            } else if ("FAIL".equalsIgnoreCase(xferprCode)) {//付款失败
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.FAIL, "", recode, bankMsg);
            } else if ("AUDITING".equalsIgnoreCase(xferprCode) || "AUDITED".equalsIgnoreCase(xferprCode)
                    || "WAIT_FOR_AUDIT".equalsIgnoreCase(xferprCode)) {//审核中  //已审核  //待审核
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.SUBMITED, "", recode, bankMsg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "", recode, bankMsg);
            }
        } else {//其他不需要包裹的返回码统一处理方式
            // A non-zero code maps to UNKNOWN rather than FAIL, with only the trimmed header
            // message as bank text.
            String errorMsg = pub.getChildTextTrim("MESSAGE");

            EBGBusinessUtils.setPaymentState(paymentInfos[0], PaymentState.UNKNOWN, "", recode, errorMsg);

        }
    }
}
