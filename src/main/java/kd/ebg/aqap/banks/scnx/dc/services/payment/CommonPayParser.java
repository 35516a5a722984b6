/*
 * Turns the bank's reply to a payment submission into payment states: the header is parsed, and
 * every payment in the request gets the same state, code and message.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment;

import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonParser;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CommonPayParser {

    public void parsePay(BankPayRequest request, String responseStr) {

        String encoding = RequestContextUtils.getCharset();
        Element root = JDomUtils.string2Root(responseStr, encoding);
        BankResponse response = CommonParser.parserHead(root);

        // Any code other than 000000 leaves the outcome UNKNOWN rather than failed. A success code
        // only marks the payments SUBMITED, matching the processing note below.
        if (!"000000".equals(response.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.UNKNOWN, "",
                    response.getResponseCode(), response.getResponseMessage());
        } else {//处理中
            EBGBusinessUtils.setPaymentState(request.getPaymentInfos(), PaymentState.SUBMITED,
                    "", response.getResponseCode(), response.getResponseMessage());
        }
    }
}
