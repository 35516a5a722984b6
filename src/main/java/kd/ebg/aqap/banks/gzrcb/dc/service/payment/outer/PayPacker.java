/*
 * Builds the request for a single cross-bank transfer. The body holds payer and payee accounts,
 * payee bank, amount, currency, remark, and same-city and urgent flags, followed by a sign
 * plaintext. It is then wrapped in a root built with the bank batch sequence id and packed under
 * the code "YQ266".
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.outer;

import kd.ebg.aqap.banks.gzrcb.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.PackerUtil;
import kd.ebg.aqap.common.core.utils.BizNoUtil;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description 跨行转账账组包
 */
public class PayPacker {
	public PayPacker() {
	}

	public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
		// Only the first payment is packed, since CompanyPayImpl sends one per request. An empty
		// array throws here.
		PaymentInfo paymentInfo = paymentInfos[0];
		Element main = PackerUtil.buildBody();
		JDomUtils.addChild(main, "FUKZHH", paymentInfo.getAccNo());
		JDomUtils.addChild(main, "FUKHUM",paymentInfo.getAccName());
		JDomUtils.addChild(main, "SHKZHH", paymentInfo.getIncomeAccNo());
		JDomUtils.addChild(main, "SHKHUM", paymentInfo.getIncomeAccName());
		// A missing payee CNAPS code becomes "", so the body and the sign plaintext below carry
		// the same value.
		String incomeCnaps = StringUtils.isEmpty(paymentInfo.getIncomeCnaps()) ? "" : paymentInfo.getIncomeCnaps();
		JDomUtils.addChild(main, "SHKHHO", incomeCnaps);
		JDomUtils.addChild(main, "SHKHMC", paymentInfo.getIncomeBankName());
		JDomUtils.addChild(main, "JIOYJE", paymentInfo.getAmount().toString());
		JDomUtils.addChild(main, "HUOBDH", paymentInfo.getCurrency());
		//附言
		if (BankBusinessConfig.isAddKDFlag()){
			JDomUtils.addChild(main, "YONGTU", BizNoUtil.cont(paymentInfo.getBankDetailSeqId(), paymentInfo.getExplanation()));
		} else{
			JDomUtils.addChild(main, "YONGTU", paymentInfo.getExplanation());
		}

		JDomUtils.addChild(main, "TCYDBZ", paymentInfo.is2SameCity() ? "0" : "1");
		JDomUtils.addChild(main, "JIAJBZ", paymentInfo.is2Urgent() ? "1" : "0");
		JDomUtils.addChild(main, "BEIY01", ""); // 备用字段1，暂无字取空
		JDomUtils.addChild(main, "BEIY02", ""); // 备用字段2，暂无字取空

		// The plaintext joins userNo, payer account, payee account, CNAPS and amount text with
		// "|". For example, it gives "U1|A1|B1||100.00" when CNAPS is empty.
		StringBuilder plaintext = new StringBuilder();
		plaintext.append(RequestContextUtils.getBankParameterValue("userNo")).append("|")
				.append(paymentInfo.getAccNo()).append("|").append(paymentInfo.getIncomeAccNo())
				.append("|").append(incomeCnaps).append("|")
				.append(paymentInfo.getAmount().toString());
		PackerUtil.setSignPlainText(main, plaintext.toString());
		return PackerUtil.getPackedStr("YQ266", PackerUtil.buildRoot(main, paymentInfo.getBankBatchSeqId()));
	}
}
