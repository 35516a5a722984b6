/*
 * Builds the request message for a single payment. It fills the body from the first PaymentInfo,
 * adds a summary that may carry the detail sequence number depending on configuration, and adds a
 * pipe-joined plain text for signing. It then wraps the body in a root carrying the batch sequence
 * id and serializes it under code YQ265.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner;

import kd.ebg.aqap.banks.gzrcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PackPay {
    public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        // Only the first element is read, and any others are ignored. An empty array fails here
        // with an index exception.
        PaymentInfo paymentInfo = paymentInfos[0];

        Element requestBodyElement = PackerUtil.buildBody();
        JDomUtils.addChild(requestBodyElement, "FUKZHH", paymentInfo.getAccNo());//付款账户编号 C32
        JDomUtils.addChild(requestBodyElement, "FUKHUM", paymentInfo.getAccName());//付款户名 C70
        JDomUtils.addChild(requestBodyElement, "SHKZHH", paymentInfo.getIncomeAccNo());//收款账号 C32
        JDomUtils.addChild(requestBodyElement, "SHKHUM", paymentInfo.getIncomeAccName());//收款户名 C70
        JDomUtils.addChild(requestBodyElement, "JIOYJE", paymentInfo.getAmount().toString());//交易金额 D19.2
        JDomUtils.addChild(requestBodyElement, "CHUIBZ", "0");//钞汇标志  C1 0钞，1汇
        JDomUtils.addChild(requestBodyElement, "HUOBDH", paymentInfo.getCurrency());//币种  C3
        // The configuration flag decides whether the summary is prefixed, so the same payment can
        // produce different summary text under different settings.
        if (BankBusinessConfig.isAddKDFlag()) {
            JDomUtils.addChild(requestBodyElement, "ZHYODM", BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), paymentInfo.getExplanation()));//摘要代码 设置为明细流水号+_+摘要
        } else {
            JDomUtils.addChild(requestBodyElement, "ZHYODM", paymentInfo.getExplanation());//摘要代码 仅摘要
        }
        JDomUtils.addChild(requestBodyElement, "BEIY01", "");//备用1 C300
        JDomUtils.addChild(requestBodyElement, "BEIY02", "");//备用2 C300

        // 签名原文: 用户号|付款账号|收款账号|金额
        StringBuilder signText = new StringBuilder();
        // Fields are joined with "|" in this fixed order. For example, user U1, accounts A and B,
        // and amount 100.00 give "U1|A|B|100.00". The amount uses the same toString as the body
        // field, so the signed text matches the amount that is sent.
        signText.append(RequestContextUtils.getBankParameterValue("userNo")).append("|")
                .append(paymentInfo.getAccNo()).append("|")
                .append(paymentInfo.getIncomeAccNo()).append("|")
                .append(paymentInfo.getAmount().toString());

        PackerUtil.setSignPlainText(requestBodyElement,signText.toString());

        // The batch sequence id placed on the root is the key that QueryPayParser later uses to
        // find this payment's result.
        return PackerUtil.getPackedStr("YQ265", PackerUtil.buildRoot(requestBodyElement, paymentInfo.getBankBatchSeqId()));
    }
}
