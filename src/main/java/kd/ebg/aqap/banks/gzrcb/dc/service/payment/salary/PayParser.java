/*
 * Reads the bank's reply to the YQ271 submission and sets a provisional state on every payment in
 * the batch. A successful comm_head marks all of them SUBMITED, meaning the bank accepted the
 * batch, not that it settled. Any other header result marks all of them UNKNOWN rather than
 * failed. The final outcome is left to the status query. The same list of payments is always
 * returned.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary;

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
        Element root = JDomUtils.string2Root(rsp, RequestContextUtils.getCharset());
        Element header = JDomUtils.getChildElement(root, "comm_head");
        // ParserUtil decides success from the comm_head element alone; main_data plays no part in
        // the result.
        BankResponseResult result = ParserUtil.paserHeadResponse(header);
        if (result.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
                    ResManager.loadKDString("银行已经接收",
                            "PayParser_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                    result.getBankMessage(), result.getBankMessage());
            JDomUtils.getChildElement(root, "main_data");
        } else {
            // A non-success header is not treated as a failure, so the batch stays open for the
            // status query to settle.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("交易未知", "PayParser_1", "ebg-aqap-banks-gzrcb-dc", new Object[0]),
                    result.getBankMessage(), result.getBankMessage());
        }
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }
}
