/*
 * Reads the bank's reply to a payment submission and maps the retCode under opRep/opResult onto
 * the state of every payment in the request.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.pay;

import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayParser {



    /**
     * 返回报文的解析
     */
    public void parsePay(PaymentInfo[] paymentInfos, String rspStr) {
        Element rootElement = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element opRep= JDomUtils.getChildElement(rootElement, "opRep");
        Element opResult = JDomUtils.getChildElement(opRep,"opResult");
        String retCode = JDomUtils.getChildText(opResult,"retCode");
        String errMsg = JDomUtils.getChildText(opResult,"errMsg");
        // retCode "0" means the bank accepted the request, so the state becomes SUBMITED and the
        // outcome is left to the status query. "1" is a definite failure. Any other value becomes
        // UNKNOWN rather than failed. retCode and errMsg are stored in every case.
        if("0".equals(retCode)){
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,"", retCode, errMsg);
        }else if("1".equals(retCode)){
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,"", retCode, errMsg);
        }else{
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,"", retCode, errMsg);
        }
    }
}
