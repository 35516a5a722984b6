/*
 * Maps the bank's reply to a payment status query onto payment states. It decides first on the
 * retCode under opResult and, when the query itself succeeded, on the Result code describing the
 * transfer. Each branch stores a message and the code it decided on in every payment of the
 * request.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.pay;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryPayPaser {


    public void parseQueryPay(PaymentInfo[] paymentInfos, String rspStr) {
        Element rootElement = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element opRep= JDomUtils.getChildElement(rootElement, "opRep");
        Element opResult = JDomUtils.getChildElement(opRep,"opResult");
        String retCode = JDomUtils.getChildText(opResult,"retCode");
        String errMsg = JDomUtils.getChildText(opResult,"errMsg");
        String Result = JDomUtils.getChildText(opResult,"Result");
        // retCode "0" means the query succeeded and Result holds the transfer's status. "1" is
        // success and "-1" is failure with the bank's errMsg. "0" (awaiting the bank's reply) and
        // "9" (awaiting offline processing at the bank) both stay SUBMITED. Any other value
        // becomes UNKNOWN.
        if("0".equals(retCode)){
            if("1".equals(Result)){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,ResManager.loadKDString("交易成功","QueryPayPaser_0", "ebg-aqap-banks-zrc-dc",new Object[0]), Result, ResManager.loadKDString("交易成功","QueryPayPaser_0", "ebg-aqap-banks-zrc-dc",new Object[0]));
            }else if("-1".equals(Result)){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,errMsg, Result, errMsg);
            }else if("0".equals(Result)){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("等待银行回复","QueryPayPaser_1", "ebg-aqap-banks-zrc-dc",new Object[0]), Result, ResManager.loadKDString("等待银行回复","QueryPayPaser_1", "ebg-aqap-banks-zrc-dc",new Object[0]));
            }else if("9".equals(Result)){
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,ResManager.loadKDString("等待银行落地处理","QueryPayPaser_2", "ebg-aqap-banks-zrc-dc",new Object[0]), Result, ResManager.loadKDString("等待银行落地处理","QueryPayPaser_2", "ebg-aqap-banks-zrc-dc",new Object[0]));
            }else{
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,ResManager.loadKDString("交易未确认","QueryPayPaser_3", "ebg-aqap-banks-zrc-dc",new Object[0]), Result, errMsg);
            }
        }else if("1".equals(retCode)){
            // Unlike the pay reply, where retCode "1" marks failure, here it is treated as still
            // pending and the payment stays SUBMITED.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("等待银行回复、等待落地处理","QueryPayPaser_4", "ebg-aqap-banks-zrc-dc",new Object[0]), retCode, errMsg);
        }else{
            // Any other retCode leaves the result unconfirmed and stores retCode rather than
            // Result.
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,ResManager.loadKDString("交易未确认","QueryPayPaser_3", "ebg-aqap-banks-zrc-dc",new Object[0]), retCode, errMsg);
        }
    }
}
