/*
 * Reads the bank's reply to a YQ283 submission and sets the state of every payment in the batch
 * from the common header alone. A successful header marks all payments submitted. Any other header
 * marks them unknown rather than failed, which leaves the final outcome to the query step.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.income;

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

    public EBBankPayResponse parsePay(PaymentInfo[] payInfos, String str) throws EBServiceException {
        Element root = JDomUtils.string2Root(str, RequestContextUtils.getCharset());

        //////////////////////////////////////comm_head/////////////////////////////////////////////
        Element childElement = JDomUtils.getChildElement(root, "comm_head");
        BankResponseResult bankResponseResult = ParserUtil.paserHeadResponse(childElement);
        // Success here only means the bank accepted the request, so the state is SUBMITED and not
        // SUCCESS.
        if (bankResponseResult.isSuccess()) {
            EBGBusinessUtils.setPaymentState(payInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行已经接收",
                    "PayParser_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]), bankResponseResult.getBankMessage(), bankResponseResult.getBankMessage());
        } else {
            // A non-success header gives UNKNOWN, never FAIL, so the payment stays open for
            // IncomeQueryPayImpl. The bank message is passed in both of the last two arguments, as
            // on the success path.
            EBGBusinessUtils.setPaymentState(payInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易未知",
                    "PayParser_1", "ebg-aqap-banks-gzrcb-dc", new Object[0]), bankResponseResult.getBankMessage(), bankResponseResult.getBankMessage());
        }

        // Returns the same payment objects, now carrying their new state.
        return new EBBankPayResponse(Arrays.asList(payInfos));
    }


}
