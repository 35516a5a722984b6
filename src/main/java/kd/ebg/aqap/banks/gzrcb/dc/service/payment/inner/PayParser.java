/*
 * Reads the bank's reply to a payment submission. It checks only the comm_head result and applies
 * one state to every payment in the array. An accepted header marks the payments SUBMITED. Any
 * other header marks them UNKNOWN and never FAIL, so the final outcome is left to the status
 * query.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.ParserUtil;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {
    public EBBankPayResponse parsePay(PaymentInfo[] paymentInfos, String rsp) throws EBServiceException {
        // The reply is decoded with the request context's charset, and the head result drives
        // everything below.
        Element content = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element rspHead = JDomUtils.getChildElement(content, "comm_head");
        BankResponseResult headResult = ParserUtil.paserHeadResponse(rspHead);
        if (headResult.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行已经接收","PayParser_0", "ebg-aqap-banks-gzrcb-dc", new Object[0])
                    , headResult.getBankMessage(), headResult.getBankMessage());
        } else {
            // A rejected or unclear header is still not treated as a failure. The bank's message
            // is stored in both the code and message slots.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未知","PayParser_1", "ebg-aqap-banks-gzrcb-dc", new Object[0])
                    , headResult.getBankMessage(), headResult.getBankMessage());
        }
        // The same PaymentInfo objects come back wrapped in a list, with their states already
        // changed in place.
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }
}
