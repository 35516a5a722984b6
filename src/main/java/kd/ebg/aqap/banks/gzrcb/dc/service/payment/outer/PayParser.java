/*
 * Reads the bank's reply to a submitted transfer. From the common head alone, it sets every
 * payment to submitted or unknown, then returns them in a response.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.outer;

import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.service.utils.ParserUtil;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.BankResponseResult;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description 跨行转账解析
 */
public class PayParser {

	public PayParser() {
	}

	public EBBankPayResponse parsePay(PaymentInfo[] payInfos, String responseStr) throws EBServiceException {
		Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
		Element head = JDomUtils.getChildElement(root, "comm_head");
		BankResponseResult paserHeadResponse = ParserUtil.paserHeadResponse(head);
		// A successful head only means the bank took the request, so the state is SUBMITED and the
		// final outcome is left to the query.
		if (paserHeadResponse.isSuccess()) {
			EBGBusinessUtils.setPaymentState(payInfos, PaymentState.SUBMITED,
					ResManager.loadKDString("银行已经接收","PayParser_0","ebg-aqap-banks-gzrcb-dc",new Object[0]),
					paserHeadResponse.getBankMessage(),paserHeadResponse.getBankMessage());
		} else {
			// A failed head still gives UNKNOWN, not FAIL, so a payment is never marked failed
			// before a query confirms it. The bank message fills both message arguments.
			EBGBusinessUtils.setPaymentState(payInfos, PaymentState.UNKNOWN,
					ResManager.loadKDString("交易未知","PayParser_1","ebg-aqap-banks-gzrcb-dc",new Object[0]),
					paserHeadResponse.getBankMessage(),paserHeadResponse.getBankMessage());
		}
		return new EBBankPayResponse(Arrays.asList(payInfos));
	}
}
