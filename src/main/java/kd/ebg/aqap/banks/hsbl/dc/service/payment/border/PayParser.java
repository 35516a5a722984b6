/*
 * Reads the bank's reply to a batch payment request and records a state on each PaymentInfo. The
 * header response code decides the path. BIZ_FAIL fails the whole batch, and any code other than
 * BIZ_SUCCESS marks the whole batch unknown. On success, each list entry is matched to a payment
 * by its sequence and sets that payment's state.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.border;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {
    public PayParser() {
    }

    public void parsePay(PaymentInfo[] paymentInfos, String responseContent) throws EBServiceException {
        Element root = JDomUtils.string2Root(responseContent, RequestContextUtils.getCharset());
        BankResponse rsp = HSBL_DC_Parser.parseHeader(root);
        // The constant is on the left, so a null response code skips both matches and falls to
        // UNKNOWN.
        if ("BIZ_FAIL".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        } else if (!"BIZ_SUCCESS".equalsIgnoreCase(rsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", rsp.getResponseCode(), rsp.getResponseMessage());
            return;
        } else {
            Element body = JDomUtils.getChildElementNotNull(root, "body");
            Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
            List lists = rspPara.getChildren("list");
            if (null != lists && lists.size() >= 1) {
                for (int i = 0; i < lists.size(); i++) {
                    Element list = (Element) lists.get(i);
                    String sequence = JDomUtils.getChildTextTrim(list, "sequence");
                    String txStatus = JDomUtils.getChildTextTrim(list, "txStatus");
                    Element status = JDomUtils.getChildElement(list, "status");
                    String returnCode = JDomUtils.getChildTextTrim(status, "status");
                    String returnMsg = JDomUtils.getChildTextTrim(status, "status");
                    // Entries whose sequence matches no payment are skipped, and payments with no
                    // matching entry keep their prior state.
                    PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, sequence);
                    if (null != info) {
                        // The bank sequence is stored as payOrderNo; QueryPayPacker later sends it
                        // as serialNo unless isChooseEBG is set.
                        PaymentInfoSysFiled.set(info, "payOrderNo", sequence);
                        // Only BCC_PAY_SUBMT_SUCCESS counts as submitted. Every other txStatus
                        // becomes UNKNOWN rather than FAIL, leaving the final outcome to the
                        // result query.
                        if ("BCC_PAY_SUBMT_SUCCESS".equalsIgnoreCase(txStatus)) {
                            //BCC_PAY_SUBMT_SUCCESS  提交成功
                            EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_3", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                        } else {
                            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, ResManager.loadKDString("交易结果未知", "PayParser_4", "ebg-aqap-banks-hsbl-dc", new Object[0]), returnCode, returnMsg);
                        }
                    }
                }

            } else {
                // A successful header with no list entries leaves the outcome unknown for every
                // payment in the batch.
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("返回报文list为空.", "PayParser_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage());
            }
        }
    }
}
