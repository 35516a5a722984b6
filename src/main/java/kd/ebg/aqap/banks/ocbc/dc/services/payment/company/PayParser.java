/*
 * Reads the bank's reply to a transfer and marks every payment in the array from the header
 * result. Response code "000000", compared ignoring case, gives SUBMITED; any other code gives
 * UNKNOWN rather than FAIL. The header's code and message are stored with the state.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.payment.company;

import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 *人民币转账支付 报文解析
 */
final class PayParser {

	public static void parsePay(PaymentInfo[] paymentInfoArray, String sb)
			throws EBServiceException {
		Element root = JDomUtils.string2Root(sb, RequestContextUtils.getCharset());
		Element opRep = root.getChild("opRep");
		BankResponse bankResponse = OCBC_DC_Parser.parseHeader(opRep);
		if ("000000".equalsIgnoreCase(bankResponse
				.getResponseCode())) {
			EBGBusinessUtils.setPaymentState(paymentInfoArray,
					PaymentState.SUBMITED, "", bankResponse.getResponseCode(),
					bankResponse.getResponseMessage());
		} else {
			EBGBusinessUtils.setPaymentState(paymentInfoArray,
					PaymentState.UNKNOWN, "", bankResponse.getResponseCode(),
					bankResponse.getResponseMessage());
		}
	}
}
