/*
 * Reads the bank's reply to a transfer request and sets one state on every payment in the array.
 * TCommon.parseRecvMsg unwraps the message, which is then parsed as XML in the request charset.
 * ParserUtil reads the header response code, which alone decides the state.
 */
package kd.ebg.aqap.banks.jshb.dc.transfer.otherbank;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jshb.dc.utils.ParserUtil;
import kd.ebg.aqap.banks.jshb.dc.utils.TCommon;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {

    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) {
        String encoding = RequestContextUtils.getCharset();
        Element bank_root = JDomUtils.string2Root(TCommon.parseRecvMsg(rspStr), encoding);
        BankResponse headRsp = ParserUtil.parseResponeCode(bank_root);
        String bankStatus = headRsp.getResponseCode();
        // Acceptance only moves payments to SUBMITED, because the final result comes from
        // QueryPayImpl. Any other code gives UNKNOWN rather than FAIL, so this reply alone never
        // marks a payment failed. The bank's code and message are stored in both cases.
        if ("0_0000".equals(headRsp.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "PayParser_0", "ebg-aqap-banks-jshb-dc",new Object[0]),
                    bankStatus, headRsp.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未确认", "PayParser_1", "ebg-aqap-banks-jshb-dc",new Object[0]),
                    bankStatus, headRsp.getResponseMessage());
        }
    }


}
