/*
 * Query step for this bank's corporate payments. pack builds the status query message with
 * QueryPayPacker. parse applies the reply with QueryPayParser onto the request's own PaymentInfo
 * objects and returns them wrapped in an EBBankPayResponse.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PPQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

	@Override
	public int getBatchSize() {
		// The batch size reported for query requests is fixed at 10 payments.
		return 10;
	}


	/**
	 * 打包
	 *
	 * @param bankPayRequest
	 * @return
	 */
	@Override
	public String pack(BankPayRequest bankPayRequest) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		QueryPayPacker queryPayPacker = new QueryPayPacker();
		String s = queryPayPacker.packQueryPay(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]));
		return s;
	}

	/**
	 * 解析
	 *
	 * @param bankPayRequest
	 * @param rspStr         银行返回报文
	 * @return
	 */
	@Override
	public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		PaymentInfo[] infos = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
		QueryPayParser queryPayParser = new QueryPayParser();
		queryPayParser.parseQueryPay(infos, rspStr);
		// Arrays.asList wraps the same array the parser updated, so the response carries those
		// updated records.
		return new EBBankPayResponse(Arrays.asList(infos));
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return null;
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("对公支付查询", "PPQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
	}


}
