/*
 * Builds the payment request message. The outer simulator document holds the bank header and an
 * ftp upload flag, and carries a Base64-encoded ISO 20022 pain.001.001.03 credit-transfer document
 * as bankMsg. packPayXmlPP builds that inner document: HSBL_DC_CommonPacker supplies the group
 * header and the payment-information block, then one CdtTrfTxInf is added per PaymentInfo. The
 * amount total is written into the header's CtrlSum only after the loop. A receiving country not
 * found in the country table aborts packing with an EBServiceException.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp;

import java.math.BigDecimal;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.ksql.util.Base64;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_Packer;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.HSBL_DC_CommonPacker;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.Helper;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.TransactionRemarksUtils;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;
import org.jdom2.Namespace;

/**
 * 对公支付报文打包
 */
public class PayPacker{
	/**
	 * 打包支付请求
	 */
	public String packPay(PaymentInfo[] paymentInfos) throws EBServiceException {
		//生成根节点
		Element simulator = new Element("simulator");
		Element head = HSBL_DC_Packer.createHead("XML");
		JDomUtils.addChild(simulator, head);
		//生成body节点
		Element body = JDomUtils.addChild(simulator, "body");
		Element reqPara = JDomUtils.addChild(body, "reqPara");
		JDomUtils.addChild(reqPara, "uploadMethod", "ftp"); // 上传方式ftp
		// The inner XML is built as a full string first, then Base64-encoded so it travels as text
		// in bankMsg, which sits directly under body beside reqPara.
		String root = packPayXmlPP(paymentInfos); // 支付请求报文XML
		String bankMsg = Base64.encodeString(root);
		JDomUtils.addChild(body, "bankMsg", bankMsg);
		return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
	}

	/**
	 * 打包 ISO 20022 pain.001.001.03 支付请求报文
	 *
	 * @param paymentInfos
	 * @return
	 */
	public String packPayXmlPP(PaymentInfo[] paymentInfos) throws EBServiceException {
		// ns1 is the default, unprefixed namespace, and each element below is set to it so that it
		// belongs to the pain.001 namespace. ns2 only declares the xsi prefix on the root.
		Namespace ns1 = Namespace.getNamespace("", "urn:iso:std:iso:20022:tech:xsd:pain.001.001.03");
		Namespace ns2 = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		// 根节点设置
		Element root = JDomUtils.createRoot("Document");
		root.setNamespace(ns1);
		root.addNamespaceDeclaration(ns2);
		// CstmrCdtTrfInitn/GrpHdr 节点
		Element CstmrCdtTrfInitn = JDomUtils.addChild(root, "CstmrCdtTrfInitn").setNamespace(ns1);
		Element GrpHdr = HSBL_DC_CommonPacker.packPayXmlhead(paymentInfos, CstmrCdtTrfInitn);
		// CstmrCdtTrfInitn/PmtInf 节点
		Element PmtInf = HSBL_DC_CommonPacker.packPayXmlPmtInfo(paymentInfos, CstmrCdtTrfInitn);
		// Running sum of each item's actual amount: for example, 100.00 and 50.50 give 150.50,
		// with BigDecimal keeping the decimal digits exact.
		BigDecimal totalAmount = new BigDecimal("0.00");
		// 每笔支付记录
		for (PaymentInfo item : paymentInfos) {
			Element CdtTrfTxInf = JDomUtils.addChild(PmtInf, "CdtTrfTxInf").setNamespace(ns1);
			Element PmtId = JDomUtils.addChild(CdtTrfTxInf, "PmtId").setNamespace(ns1);
			JDomUtils.addChild(PmtId, "InstrId", item.getBankDetailSeqId()).setNamespace(ns1);
			JDomUtils.addChild(PmtId, "EndToEndId", item.getBankDetailSeqId()).setNamespace(ns1);
			Element Amt = JDomUtils.addChild(CdtTrfTxInf, "Amt").setNamespace(ns1);
			// BigDecimal.toString writes the amount with its own scale, and the Ccy attribute
			// carries the pay currency.
			Element InstdAmt = JDomUtils.addChild(Amt, "InstdAmt", item.getActualAmount().toString()).setNamespace(ns1);
			totalAmount = totalAmount.add(item.getActualAmount());
			InstdAmt.setAttribute("Ccy", item.getPayCurrency());
			// A fee type other than 01, 02 or 03 writes no ChrgBr element at all.
			if (item.getPayerFeeType().equalsIgnoreCase("01")) {
				JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "DEBT").setNamespace(ns1);
			} else if (item.getPayerFeeType().equalsIgnoreCase("02")) {
				JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "CRED").setNamespace(ns1);
			} else if (item.getPayerFeeType().equalsIgnoreCase("03")) {
				JDomUtils.addChild(CdtTrfTxInf, "ChrgBr", "SHAR").setNamespace(ns1);
			}
			Element CdtrAgt = JDomUtils.addChild(CdtTrfTxInf, "CdtrAgt").setNamespace(ns1);
			Element CdtrAgt_FinInstnId = JDomUtils.addChild(CdtrAgt, "FinInstnId").setNamespace(ns1);
			JDomUtils.addChild(CdtrAgt_FinInstnId, "BIC", item.getIncomeSwiftCode()).setNamespace(ns1);
			if (!StringUtils.isEmpty(item.getIncomeBankLocalClearingCode())) {
				Element ClrSysMmbId = JDomUtils.addChild(CdtrAgt_FinInstnId, "ClrSysMmbId").setNamespace(ns1);
				JDomUtils.addChild(ClrSysMmbId, "MmbId", item.getIncomeBankLocalClearingCode()).setNamespace(ns1);
			}
			JDomUtils.addChild(CdtrAgt_FinInstnId, "Nm", item.getIncomeBankName()).setNamespace(ns1);
			Element CdtrAgt_FinInstnId_PstlAdr = JDomUtils.addChild(CdtrAgt_FinInstnId, "PstlAdr").setNamespace(ns1);
			//开户行地址及所在国家
			String benefitBankAddress = item.getIncomeBankAddress();
			Helper.addressSplit(CdtrAgt_FinInstnId_PstlAdr, benefitBankAddress);
			// The country lookup result supplies the Ctry value through geteChart2. An unmatched
			// country throws a service exception naming it, so no message is produced for the
			// batch.
			CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfo(item.getIncomeCountry());
			if (null == code) {
				throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款方国家：%s", "PayPacker_3", "ebg-aqap-banks-hsbl-dc", new Object[0]), item.getIncomeCountry()));
			}
			JDomUtils.addChild(CdtrAgt_FinInstnId_PstlAdr, "Ctry", code.geteChart2()).setNamespace(ns1);
			Element Cdtr = JDomUtils.addChild(CdtTrfTxInf, "Cdtr").setNamespace(ns1);
			JDomUtils.addChild(Cdtr, "Nm", Helper.formatStringByLength(item.getIncomeAccName(), 70)).setNamespace(ns1);
			Element Cdtr_PstlAdr = JDomUtils.addChild(Cdtr, "PstlAdr").setNamespace(ns1);
			Helper.addressSplit(Cdtr_PstlAdr, item.getIncomeAddress());
			// The creditor's own address uses the same income country as the bank address above.
			code = ISOCountryUtils.getInstance().getCountryInfo(item.getIncomeCountry());
			if (null == code) {
				throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收款方国家：%s格式不对，或未能从国家代码表中匹配。", "PayPacker_2", "ebg-aqap-banks-hsbl-dc", new Object[0]), item.getIncomeCountry()));
			}
			JDomUtils.addChild(Cdtr_PstlAdr, "Ctry", code.geteChart2()).setNamespace(ns1);
			Element CdtrAcct = JDomUtils.addChild(CdtTrfTxInf, "CdtrAcct").setNamespace(ns1);
			Element CdtrAcct_Id = JDomUtils.addChild(CdtrAcct, "Id").setNamespace(ns1);
			Element CdtrAcct_Id_Othr = JDomUtils.addChild(CdtrAcct_Id, "Othr").setNamespace(ns1);
			JDomUtils.addChild(CdtrAcct_Id_Othr, "Id", item.getIncomeAccNo()).setNamespace(ns1);
			// Regulatory reporting is added only when transaction remarks are present. The remark
			// text is resolved through TransactionRemarksUtils using the item's bank version ID.
			if (!StringUtils.isEmpty(item.getTransactionRemarks())) {
				Element RgltryRptg = JDomUtils.addChild(CdtTrfTxInf, "RgltryRptg").setNamespace(ns1);
				Element Dtls = JDomUtils.addChild(RgltryRptg, "Dtls").setNamespace(ns1);
				String Inf = TransactionRemarksUtils.getInstance().getTransactionRemark(item.getTransactionRemarks(), item.getBankVersionID());
				JDomUtils.addChild(Dtls, "Inf", Inf).setNamespace(ns1);
			}
			// The explanation is sent as unstructured remittance info, only when it is non-empty.
			if (!StringUtils.isEmpty(item.getExplanation())) {
				Element RmtInf = JDomUtils.addChild(CdtTrfTxInf, "RmtInf").setNamespace(ns1);
				JDomUtils.addChild(RmtInf, "Ustrd", item.getExplanation()).setNamespace(ns1);
			}
		}
		// 控制数值应与支付总金额相等
		Element CtrlSum = GrpHdr.getChild("CtrlSum", ns1);
		// Requires the group header from packPayXmlPP's header step to already contain a CtrlSum
		// child in ns1. The total is appended as its content, for example 150.50.
		CtrlSum.addContent(totalAmount.toString());
		return JDomUtils.root2String(root, RequestContextUtils.getCharset());
	}

}
