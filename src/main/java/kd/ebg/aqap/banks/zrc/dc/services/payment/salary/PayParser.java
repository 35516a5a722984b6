/*
 * Reads the bank's reply to a salary submission and applies it to every payment in the batch at
 * once. The journal number from the reply is stored in each payment's system field JnlNo, which
 * QueryPayPacker later sends back to identify the batch. The return code then sets a single state
 * for all payments.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.salary;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {
    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) {

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element opRep = JDomUtils.getChildElement(root, "opRep");
        Element opResult = JDomUtils.getChildElement(opRep, "opResult");
        String retCode = JDomUtils.getChildText(opResult, "retCode");
        String errMsg = JDomUtils.getChildText(opResult, "errMsg");

        String jnlno = JDomUtils.getChildText(opResult, "jnlno");
        // This is stored before the state is set, and on failure as well as success, so every
        // payment carries the journal number.
        PaymentInfoSysFiled.set(paymentInfos, "JnlNo", jnlno);
        // Only "F" marks the batch failed; any other code, including a missing one, leaves every
        // payment SUBMITED for the detail query to resolve.
        if ("F".equals(retCode)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, "", retCode, errMsg);
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", retCode, errMsg);
        }
    }
}
