/*
 * Reads the bank's reply to an ACH payment submission and writes a state onto each PaymentInfo in
 * place. The header decides first: BIZ_FAIL fails the whole batch, and any code other than
 * BIZ_SUCCESS marks it unknown. On success each body "list" entry is matched to a payment by its
 * sequence. Only the BCC_PAY_SUBMT_SUCCESS status counts as submitted.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {
    /**
     * 对公汇款返回报文解析
     *
     */
    public void parsePay(PaymentInfo[] paymentInfos, String rspMsg) throws EBServiceException {
        Element root = JDomUtils.string2Root(rspMsg, RequestContextUtils.getCharset());
        // Head
        BankResponse rsp = HSBL_DC_Parser.parseHeader(root);
        // The code comparisons ignore case, so "biz_fail" is handled like "BIZ_FAIL".
        if ("BIZ_FAIL".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        } else if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }

        // Body
        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        List list = rspPara.getChildren("list");
        // A successful header with no list entries leaves the outcome open. So every payment
        // becomes UNKNOWN rather than FAIL.
        if (null == list || list.size() < 1) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("返回报文list为空.", "PayParser_2",
                            "ebg-aqap-banks-hsbl-dc", new Object[0]),
                    rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Element detail = (Element) list.get(i);
            String detailSeqId = JDomUtils.getChildTextTrim(detail, "sequence");
            String txStatus = JDomUtils.getChildTextTrim(detail, "txStatus");
            Element responses = JDomUtils.getChildElement(detail, "status");
            String code = JDomUtils.getChildTextTrim(responses, "status");
            String msg = JDomUtils.getChildTextTrim(responses, "status");
            // Entries whose sequence matches no payment in the array are skipped. Payments that no
            // entry names keep whatever state they had before this call.
            PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, detailSeqId);
            if (null == paymentInfo) {
                continue;
            }
            // Submission success means the bank accepted the payment, not that it settled. So the
            // state is SUBMITED with a "bank processing" note, and any other txStatus becomes
            // UNKNOWN.
            if ("BCC_PAY_SUBMT_SUCCESS".equalsIgnoreCase(txStatus)) {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3",
                        "ebg-aqap-banks-hsbl-dc", new Object[0]), code, msg);
            } else {
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PayParser_4",
                        "ebg-aqap-banks-hsbl-dc", new Object[0]), code, msg);
            }
        }
    }
}
