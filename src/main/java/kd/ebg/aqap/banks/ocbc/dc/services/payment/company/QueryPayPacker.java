/*
 * Builds the verify request for one payment. A fresh root gets a ReqParam with CZBS set to 1 and
 * the payment's bank detail sequence id nested under SSJH and DYSJ. The XML is serialized in the
 * request charset and wrapped with the message head.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Packer;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 动帐交易查证  支付查询 报文打包
 */
public class QueryPayPacker {

	public static String packQueryPay(PaymentInfo[] paymentInfoArray) throws EBServiceException {

		// Batch queries are refused. An empty array passes this check and then fails at index 0
		// below.
		if (paymentInfoArray.length > 1)
			throw EBExceiptionUtil.serviceException(ResManager.loadKDString(
					"动帐交易查证[srv008_transactionVerify]不支持批量查询", "QueryPayPacker_0",
					"ebg-aqap-banks-ocbc-dc"));

		Element root = OCBC_DC_Packer.createRoot();
		Element opReq = root.getChild("opReq");
		Element reqParam = opReq.getChild("ReqParam");
		JDomUtils.addChild(reqParam, "CZBS", "1");//1代表单笔支付查询
		Element SSJH = JDomUtils.addChild(reqParam, "SSJH");
		Element DYSJ = JDomUtils.addChild(SSJH, "DYSJ");
		// The id is the same one PayPacker passed to createRoot when sending the transfer.
		JDomUtils.addChild(DYSJ, "JYXH", paymentInfoArray[0].getBankDetailSeqId());
		String charset = RequestContextUtils.getCharset();
		String message = JDomUtils.root2String(root, charset);
		return OCBC_DC_Packer.createMessageWithHead(message);
	}
}
