/*
 * Builds the request message for a YQ283 capital allocation transfer. packPay fills a body element
 * from the first payment with the payer and payee account, currency, name, transfer type, amount,
 * purpose and remark. It then attaches a plain text for signing through PackerUtil, wraps the body
 * in a root keyed by the batch sequence id and serialises it.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.income;

import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PayPacker {

    public String packPay(PaymentInfo[] payInfos) throws EBServiceException {


        // Only the first payment is packed. An empty array throws ArrayIndexOutOfBoundsException,
        // and the callers use a batch size of one.
        PaymentInfo payInfo = payInfos[0];

        //////////////////////////////////////body/////////////////////////////////////////////
        Element body = PackerUtil.buildBody();

        JDomUtils.addChild(body, "FUKZHH", payInfo.getAccNo());
        // Payer and payee both take the payment's single currency.
        JDomUtils.addChild(body, "FKHBDH", payInfo.getCurrency());
        JDomUtils.addChild(body, "FUKHUM", payInfo.getAccName());

        JDomUtils.addChild(body, "SHKZHH", payInfo.getIncomeAccNo());
        JDomUtils.addChild(body, "SKHBDH", payInfo.getCurrency());
        JDomUtils.addChild(body, "SHKHUM", payInfo.getIncomeAccName());

        // The transfer type is 1 when UseConvertor.isTransDown is true for the payment, otherwise
        // 0, and the same value is repeated in the signed text.
        JDomUtils.addChild(body, "JIAOLX", UseConvertor.isTransDown(payInfo) ? "1" : "0");
        JDomUtils.addChild(body, "JIAOJE", payInfo.getAmount().toString());
        JDomUtils.addChild(body, "YONGTU", payInfo.getUseCn());
        JDomUtils.addChild(body, "FUJYAN", payInfo.getExplanation());

        // plain text to be signed: userNo|payer account|payee account|transfer type|amount
        StringBuilder plainText = new StringBuilder();
        plainText.append(RequestContextUtils.getBankParameterValue("userNo")).append("|").
                append(payInfo.getAccNo()).append("|").append(payInfo.getIncomeAccNo()).append("|").
                append(UseConvertor.isTransDown(payInfo) ? "1" : "0").append("|").
                append(payInfo.getAmount().toString());

        // The signed text must repeat the body's values exactly; for example, user U1, accounts A
        // and B, type 0 and an amount printing as 100.00 give U1|A|B|0|100.00.
        PackerUtil.setSignPlainText(body, plainText.toString());

        // The batch sequence id placed on the root is the key QueryPayParser later uses to match
        // query results back to payments.
        return PackerUtil.getPackedStr("YQ283", PackerUtil.buildRoot(body, payInfo.getBankBatchSeqId()));
    }


}
