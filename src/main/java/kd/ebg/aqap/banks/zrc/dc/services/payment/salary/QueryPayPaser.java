/*
 * Applies the detail query reply to payments. The top-level retCode decides whether records are
 * read one by one. With "0", each opResult in opResultSet updates the payment it matches. With
 * "1", "F" or any other code, one state is set on all payments together.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.salary;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPaser {
    public static void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) {
        // Kept as the batch key, used together with each record's seqno to find the matching
        // payment.
        String bankBatchSeqID = paymentInfos[0].getBankBatchSeqID();
        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());

        Element opRep = JDomUtils.getChildElement(root, "opRep");

        Element opResult = JDomUtils.getChildElement(opRep, "opResult");

        String retCode = JDomUtils.getChildText(opResult, "retCode");
        String errMsg = JDomUtils.getChildText(opResult, "errMsg");

        Element opResultSet = JDomUtils.getChildElement(opRep, "opResultSet");
        List<Element> opResult_payment = opResultSet.getChildren("opResult");
        if (opResult_payment == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("代发工资明细查询接口未返回付款明细信息！", "QueryPayPaser_6", "ebg-aqap-banks-zrc-dc", new Object[0]));
        }
        // retCode is compared exactly and case-sensitively, unlike processstate below.
        if ("0".equals(retCode)) {
            for (Element payment : opResult_payment) {
                String seqno = payment.getChildText("seqno");
                // Records with no matching payment are skipped, and payments that no record
                // matches keep their earlier state.
                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, bankBatchSeqID, seqno);
                if (paymentInfo != null) {
                    String processstate = payment.getChildText("processstate");
                    String failreturnmsg = payment.getChildText("failreturnmsg");
                    // A missing failure message becomes an empty string before it is stored.
                    failreturnmsg = StringUtils.isEmpty(failreturnmsg) ? "" : failreturnmsg;
                    if ("S".equalsIgnoreCase(processstate)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", processstate, failreturnmsg);
                    } else if ("F".equalsIgnoreCase(processstate)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", processstate, failreturnmsg);
                    } else if ("I".equalsIgnoreCase(processstate)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", processstate, ResManager.loadKDString("初始状态", "QueryPayPaser_7", "ebg-aqap-banks-zrc-dc", new Object[0]));
                    } else if ("BH".equalsIgnoreCase(processstate)) {
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", processstate, ResManager.loadKDString("待处理", "QueryPayPaser_8", "ebg-aqap-banks-zrc-dc", new Object[0]));
                    } else {
                        // An unrecognised state stores the top-level errMsg rather than the
                        // record's failure message, with a description saying the bank returned an
                        // unknown state.
                        EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回了未知的状态", "QueryPayPaser_9", "ebg-aqap-banks-zrc-dc", new Object[0]), processstate, errMsg);
                    }
                }
            }
        } else if ("1".equals(retCode)) {
            // "1" means the bank reply or processing is still pending, so every payment stays
            // SUBMITED.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("等待银行回复、等待落地处理", "QueryPayPaser_4", "ebg-aqap-banks-zrc-dc", new Object[0]), retCode, errMsg);
        } else if ("F".equals(retCode)) {
            // A failed top-level code fails every payment, whatever records the reply may list.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("银行处理失败", "QueryPayPaser_5", "ebg-aqap-banks-zrc-dc", new Object[0]), retCode, errMsg);
        } else {
            // Any other code, including a missing one, sets every payment to UNKNOWN as an
            // unconfirmed transaction.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "QueryPayPaser_3", "ebg-aqap-banks-zrc-dc", new Object[0]), retCode, errMsg);

        }
    }
}
