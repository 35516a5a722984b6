/*
 * Sends a single CNY transfer to the bank and records the immediate outcome. pack converts the
 * request's payments to an array for PayPacker. configFactory sets the transfer path on the
 * connection after the base settings. parse reads the reply header and sets the state on the same
 * PaymentInfo objects before wrapping them in the response. defaultQueryClass names
 * CompanyPaymentQueryImpl as the query implementation for these payments.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.payment.company;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 人民币转账支付(srv012_CNY_transfr.do)
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

	private static final EBGLogger logger = EBGLogger.getInstance().getLogger(
			PaymentImpl.class);

	@Override
	public int getBatchSize() {
		// One payment per message; PayPacker throws when given more than one.
		return 1;
	}

	@Override
	public Class<? extends IQueryPay> defaultQueryClass() {
		return CompanyPaymentQueryImpl.class;
	}

	@Override
	public boolean match(PaymentInfo paymentInfo) {
		return false;
	}

	@Override
	public String pack(BankPayRequest bankPayRequest) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		PaymentInfo[] infos  = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
		String responseStr = PayPacker.packPay(infos);
		return responseStr;
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		Element root = JDomUtils.string2Root(s, RequestContextUtils.getCharset());
		Element opRep = root.getChild("opRep");
		BankResponse bankResponse = OCBC_DC_Parser.parseHeader(opRep);
		// This check is an exact match, unlike PayParser's case-insensitive one. "000000" gives
		// SUBMITED, not SUCCESS; any other code gives UNKNOWN rather than FAIL.
		if("000000".equals(bankResponse.getResponseCode())){
			EBGBusinessUtils.setPaymentState(paymentInfos,
					PaymentState.SUBMITED, "", bankResponse.getResponseCode(),
					bankResponse.getResponseMessage());
		}else{
			EBGBusinessUtils.setPaymentState(paymentInfos,
					PaymentState.UNKNOWN, "", bankResponse.getResponseCode(),
					bankResponse.getResponseMessage());
		}
		// Wraps the request's own list, so the states set above are visible through both the
		// request and the response.
		return new EBBankPayResponse(paymentInfos);
	}

	@Override
	public String getDeveloper() {
		return "devuser";
	}

	@Override
	public String getBizCode() {
		return null;
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("行内转帐、行外转帐", "PaymentImpl_0",
				"ebg-aqap-banks-ocbc-dc");
	}

	@Override
	public void configFactory(ConnectionFactory connectionFactory){
		super.configFactory(connectionFactory);
		connectionFactory.setUri("/DirectLinkClient/srv012_CNY_transfr.do");
	}
}
