/*
 * Builds the request message for one CNY transfer. The root is created from the payment's detail
 * sequence id, and a ReqParam block is filled from the payer and payee fields, the amount, the
 * individual and urgency flags, a purpose code looked up from the explanation text, and the
 * explanation itself. The XML is serialized in the request charset and wrapped with the message
 * head by the shared packer.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.payment.company;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Packer;
import kd.ebg.aqap.common.framework.services.usekeyword.UseKeyWordService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 人民币转账支付 报文打包
 */
final class PayPacker {

	public static String packPay(PaymentInfo[] paymentInfoArray) throws EBServiceException {
		// Only one payment is allowed. An empty array passes this check and then fails at index 0
		// below.
		if (paymentInfoArray.length > 1)
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
					"人民币转账支付 [srv012_CNY_transfr]不支持批量支付", "PayPacker_0",
					"ebg-aqap-banks-ocbc-dc"));

		PaymentInfo info = paymentInfoArray[0];

		Element root = OCBC_DC_Packer.createRoot(info.getBankDetailSeqId());
		Element opReq = root.getChild("opReq");
		Element reqParam = opReq.getChild("ReqParam");
		JDomUtils.addChild(reqParam, "FKZH", info.getAccNo());
		JDomUtils.addChild(reqParam, "FKHM", info.getAccName());
		JDomUtils.addChild(reqParam, "SKZH", info.getIncomeAccNo());
		JDomUtils.addChild(reqParam, "SKHM", info.getIncomeAccName());
		JDomUtils.addChild(reqParam, "SKHH", info.getIncomeCnaps());
		JDomUtils.addChild(reqParam, "SKHN", info.getIncomeBankName());

		// The amount is sent in whole cents: 12.34 becomes 1234.0000 and then 1234. setScale(0)
		// without a rounding mode throws ArithmeticException when nonzero digits remain after the
		// point, e.g. for 12.345.
		BigDecimal amount = info.getAmount().multiply(new BigDecimal("100.00")).setScale(0);
		JDomUtils.addChild(reqParam, "JYJE", amount.toString());
		JDomUtils.addChild(reqParam, "GSBS", info.is2Individual() ? "1" : "0");   // 1是个人，0是单位
		JDomUtils.addChild(reqParam, "PTJJ", info.is2Urgent() ? "u" : "o");       // u是紧急，o是普通
		String customId = EBContext.getContext().getCustomID();
		String code;
		// The purpose code is looked up through UseKeyWordService from the explanation text. Each
		// branch passes its own key and code value, one for individual payees and one for
		// companies.
		if (info.is2Individual()) {
			code = UseKeyWordService.getUseByKey(customId, info.getExplanation(),
					"srv012_individual", "201", "OCBC_DC");
		} else {
			code = UseKeyWordService.getUseByKey(customId, info.getExplanation(),
					"srv012_company", "102", "OCBC_DC");
		}
		JDomUtils.addChild(reqParam, "YTDM", code);
		JDomUtils.addChild(reqParam, "BEIZ", info.getExplanation());

		String charset = RequestContextUtils.getCharset();
		String message = JDomUtils.root2String(root, charset);
		return OCBC_DC_Packer.createMessageWithHead(message);
	}
}
