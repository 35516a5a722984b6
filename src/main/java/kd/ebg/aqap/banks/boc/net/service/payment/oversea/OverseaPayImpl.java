/*
 * Builds and reads the bank's b2e0200 cross-border remittance message for a batch of payments.
 * pack writes one XML request with a head (terminal, customer, operator, token) and one request
 * element per PaymentInfo, holding a login lock from LoginAccessManager only while it builds.
 * parse reads the reply, first as a whole and then item by item, and matches each item back to its
 * payment through ERP_REF. match routes payments with sub-type overseaPay here, configFactory sets
 * the servlet path, and QueryOverseaPayImpl is named for later status queries.
 */
package kd.ebg.aqap.banks.boc.net.service.payment.oversea;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.BankBusinessConfig;
import kd.ebg.aqap.banks.boc.net.kit.FailCode;
import kd.ebg.aqap.banks.boc.net.service.BocNetUtils;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.utils.ISOCountryUtils;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.CountryISOCode;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 名称：    跨境汇款申请
 */
public class OverseaPayImpl extends AbstractPayImpl implements IPay {

	public OverseaPayImpl() {
	}

	@Override
	public int getBatchSize() {
		// Batch size given to the framework; pack adds one b2e0200-rq per PaymentInfo, so a batch
		// of 200 yields 200 request elements.
		return 200;
	}


	@Override
	public Class<? extends IQueryPay> defaultQueryClass() {
		// Query implementation the framework uses to follow up on payments this class leaves
		// unconfirmed.
		return QueryOverseaPayImpl.class;
	}

	@Override
	public String pack(BankPayRequest bankPayRequest) {
		// The lock supplies the session token for the head and is released in the finally block;
		// errors from the release are swallowed, so they never replace the packed string or an
		// exception thrown while packing.
		LoginAccess la = LoginAccessManager.searchLock();
		try {
			List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
			String token = la.getToken();
			Element root = BocNetUtils.createRoot();

			// ----------------------head
			Element head = JDomUtils.addChild(root, "head");
			// termid, custid and cusopr are read from the bank parameters of the current request
			// context.
			JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
			// 交易流水号
			JDomUtils.addChild(head, "trnid", Packer.getTrnid());
			JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
			JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
			// 跨境汇款申请
			JDomUtils.addChild(head, "trncod", "b2e0200");
			JDomUtils.addChild(head, "token", token);
			// ------------------trans
			RequestContextUtils.getRequestContext().getBankAcnt();
			Element trans = JDomUtils.addChild(root, "trans");
			Element trn = JDomUtils.addChild(trans, "trn-b2e0200-rq");
			// Elements follow the order of paymentInfos, but parse does not rely on that order
			// because it matches replies by ERP_REF.
			for (int i = 0; i < paymentInfos.size(); i++) {
				PaymentInfo info = paymentInfos.get(i);
				JDomUtils.addChild(trn, "TRANS_TYPE", "");
				Element rq = JDomUtils.addChild(trn, "b2e0200-rq");
				JDomUtils.addChild(rq, "OBSS_ID", "");
				JDomUtils.addChild(rq, "AUTH_EXPIRY_DT", "");
				JDomUtils.addChild(rq, "REM_MODE", "S");
				// 2=加急，1=一般
				if (info.is2Urgent()) {
					// An urgent payment sends 2 and every other payment sends 1.
					JDomUtils.addChild(rq, "RET_LVL", "2");
				} else {
					JDomUtils.addChild(rq, "RET_LVL", "1");
				}

				boolean diffCurrency = info.isDiffCurrency();
				// For a cross-currency payment the amount is sent as a purchase (PUR_AMT from the
				// exchange amount, PUR_ACNO from the exchange account) and the TRN/CEX fields stay
				// empty. A same-currency payment fills TRN_AMT from the amount and CEX_ACNO from
				// the payer account instead.
				if (diffCurrency) {
					JDomUtils.addChild(rq, "TRN_AMT", "");
					JDomUtils.addChild(rq, "CEX_AMT", "");
					JDomUtils.addChild(rq, "CEX_ACNO", "");
					
					JDomUtils.addChild(rq, "PUR_AMT", info.getExchangeAmount());
					JDomUtils.addChild(rq, "PUR_ACNO", info.getExchangeAccNo());
				} else {
					JDomUtils.addChild(rq, "TRN_AMT", info.getAmount().toString());
					JDomUtils.addChild(rq, "CEX_AMT", "");
					JDomUtils.addChild(rq, "CEX_ACNO", info.getAccNo());
					JDomUtils.addChild(rq, "PUR_AMT", "");
					JDomUtils.addChild(rq, "PUR_ACNO", "");
				}
				JDomUtils.addChild(rq, "TRN_CUR", info.getPayCurrency());
				JDomUtils.addChild(rq, "OTR_AMT", "");
				JDomUtils.addChild(rq, "OTR_ACNO", "");
				JDomUtils.addChild(rq, "FEE_ACNO", info.getPayerFeeAccNo());
				JDomUtils.addChild(rq, "FRN_NAME_50A", info.getAccName());
				JDomUtils.addChild(rq, "FRN_ADDRESS_50A", "");
				JDomUtils.addChild(rq, "FRN_PROVINCE_50A", info.getAccProvince());
				JDomUtils.addChild(rq, "FRN_CITY_50A", info.getAccCity());
				// The country is looked up by name first and then by code. If neither lookup finds
				// it, code stays null and the next line throws a NullPointerException, which pack
				// does not catch.
				CountryISOCode code = ISOCountryUtils.getInstance().getCountryInfoByName(info.getAccCountry());
				if (code == null) {
					code = ISOCountryUtils.getInstance().getCountryInfo(info.getAccCountry());
				}
				JDomUtils.addChild(rq, "FRN_COUNTRY_50A", code.geteChart2());
				String bocNetOrgCode = BankBusinessConfig.getBocNetOrgCode(info.getAccNo());
				// A bank org code configured for the payer account takes precedence; when it is
				// empty, the orgid bank parameter is used.
				JDomUtils.addChild(rq, "ORG_CDE", StringUtils.isNotEmpty(bocNetOrgCode) ? bocNetOrgCode
						: RequestContextUtils.getBankParameterValue("orgid"));
				JDomUtils.addChild(rq, "BEDL_NAME_56A", "");
				JDomUtils.addChild(rq, "BEDL_ADDRESS_56A", "");
				JDomUtils.addChild(rq, "BDL_ACT_57A", "");
				JDomUtils.addChild(rq, "BEAK_NAME", info.getIncomeBankName());
				JDomUtils.addChild(rq, "BEAK_ADDRESS", info.getIncomeBankAddress());
				JDomUtils.addChild(rq, "TO_ACT_ACN_59A", info.getIncomeAccNo());
				JDomUtils.addChild(rq, "TO_NAME_59A", info.getIncomeAccName());
				JDomUtils.addChild(rq, "TO_ADDRESS_59A", "");
				// Uses the same two-step lookup as the payer country. The result feeds both
				// TO_COUNTRY_59A and COU_CDE, so an unknown payee country fails at the next line.
				CountryISOCode incomeCountry = ISOCountryUtils.getInstance().getCountryInfoByName(info.getIncomeCountry());
				if (incomeCountry == null) {
					incomeCountry = ISOCountryUtils.getInstance().getCountryInfo(info.getIncomeCountry());
				}
				JDomUtils.addChild(rq, "TO_COUNTRY_59A", incomeCountry.geteChart2());
				JDomUtils.addChild(rq, "TO_CITY_59A", info.getIncomeCity());
				JDomUtils.addChild(rq, "POSTSCRIPTMT", info.getExplanation());
				// 费用支付方式 可选值有OUR/SHA/BEN
				String feeMode = "OUR";
				if ("02".equalsIgnoreCase(info.getPayerFeeType())) {
					feeMode = "BEN";
				} else if ("03".equalsIgnoreCase(info.getPayerFeeType())) {
					feeMode = "SHA";
				}
				JDomUtils.addChild(rq, "FEE_MODE", feeMode);
				JDomUtils.addChild(rq, "COU_CDE", incomeCountry.getNumberCode());
				JDomUtils.addChild(rq, "PAY_TYPE", "");
				JDomUtils.addChild(rq, "TRN_CD1", "");
				JDomUtils.addChild(rq, "TRN_CUR1", "");
				JDomUtils.addChild(rq, "TRN_AMT1", "");
				JDomUtils.addChild(rq, "TRN_RE1", "");
				
				JDomUtils.addChild(rq, "TRN_CD2", "");
				JDomUtils.addChild(rq, "TRN_CUR2", "");
				JDomUtils.addChild(rq, "TRN_AMT2", "");
				JDomUtils.addChild(rq, "TRN_RE2", "");
				JDomUtils.addChild(rq, "IS_BGD_PAY", "");
				JDomUtils.addChild(rq, "COM_NUM", "");
				JDomUtils.addChild(rq, "INV_NUM", "");
				JDomUtils.addChild(rq, "WHB_NUM", "");
				JDomUtils.addChild(rq, "PER_NAME", info.getApplyName());
				JDomUtils.addChild(rq, "PER_TEL", info.getApplyPhone());
				// The detail sequence id sent here is what parse reads back from each reply item
				// to find its payment.
				JDomUtils.addChild(rq, "ERP_REF", info.getBankDetailSeqID());
				//1为结算 2为非结算
				JDomUtils.addChild(rq, "REM_TYP", "1");
				JDomUtils.addChild(rq, "FEE_PAY_TYPE", "");
				JDomUtils.addChild(rq, "IBK_NUM", "");
				JDomUtils.addChild(rq, "CUS_FLAG", "BN");
				JDomUtils.addChild(rq, "REMARK1", "");
				JDomUtils.addChild(rq, "REMARK2", "");
				JDomUtils.addChild(rq, "BED_BIC_57A", info.getIncomeSwiftCode());
				JDomUtils.addChild(rq, "TRF_DATE", "");
			}

			// Serialized with the charset of the request context, the same one parse uses to read
			// the reply.
			return JDomUtils.root2String(root, RequestContextUtils.getCharset());
		} finally {
			try {
				la.unavailableRelease();
			} catch (Exception e) {

			}
		}
	}

	@Override
	public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
		Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
		// When the reply is recognised as an error here, the payments are returned without the
		// trans section being read.
		boolean isError = Parser.parserB2eError(root, paymentInfos);
		if (isError) {
			return new EBBankPayResponse(paymentInfos);
		}

		Element trans = root.getChild("trans");
		Element trn = trans.getChild("trn-b2e0200-rs");
		Element status = trn.getChild("status");
		String rspcod = status.getChildTextTrim("rspcod");
		String rspmsg = status.getChildTextTrim("rspmsg");
		// The overall response code is passed to a freshly searched LoginAccess so it can judge
		// the token's validity before the payment states are set.
		LoginAccessManager.searchLock().checkTokenValid(rspcod);
		// Any overall code other than B001 marks every payment in the batch UNKNOWN with the
		// bank's code and message, since per-item results are not trusted then.
		if (!"B001".equalsIgnoreCase(rspcod)) {
			EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
					ResManager.loadKDString("银行返回不确定状态码请联系银行处理。", "OverseaPayImpl_0","ebg-aqap-banks-boc-net",new Object[0]), rspcod, rspmsg);
			return new EBBankPayResponse(paymentInfos);
		}

		// Reply items whose ERP_REF matches no payment are skipped. Payments with no reply item
		// keep the state they had before parse.
		List list = trn.getChildren("b2e0200-rs");
		int size = list.size();
		for (int i = 0; i < size; i++) {
			Element rs = (Element) list.get(i);
			String erpRef = rs.getChildTextTrim("ERP_REF");
			PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, BocNetUtils.getSeqIdFromInsid(erpRef));
			if (null != info) {
				Element anotherStatus = rs.getChild("status");
				String anotherRspcod = anotherStatus.getChildTextTrim("rspcod");
				String anotherRspmsg = anotherStatus.getChildTextTrim("rspmsg");
				// B001 means submitted and 1014 means unknown. Codes listed by FailCode mean
				// failed, and any other code is unknown with a prompt to confirm the result with
				// the bank manually.
				if ("B001".equalsIgnoreCase(anotherRspcod)) {
					EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED, "", anotherRspcod, anotherRspmsg);
				} else if ("1014".equalsIgnoreCase(anotherRspcod)) {
					EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", anotherRspcod, anotherRspmsg);
				} else if (FailCode.getInstance().isFail(anotherRspcod)) {
					EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", anotherRspcod, anotherRspmsg);
				} else {
					EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
							ResManager.loadKDString("交易未确认,请人工咨询银行确认该交易结果.", "OverseaPayImpl_1","ebg-aqap-banks-boc-net",new Object[0]), anotherRspcod, anotherRspmsg);
				}
			}
		}

		return new EBBankPayResponse(paymentInfos);
	}

	@Override
	public String getDeveloper() {
		return null;
	}

	@Override
	public String getBizCode() {
		return ResManager.loadKDString("跨境汇款申请(b2e0200)", "OverseaPayImpl_2","ebg-aqap-banks-boc-net",new Object[0]);
	}

	@Override
	public String getBizDesc() {
		return ResManager.loadKDString("跨境汇款申请(b2e0200)", "OverseaPayImpl_2","ebg-aqap-banks-boc-net",new Object[0]);
	}

	@Override
	public boolean match(PaymentInfo paymentInfo) {
		// Only payments whose sub-business type equals overseaPay, ignoring case, are handled by
		// this class.
		return "overseaPay".equalsIgnoreCase(paymentInfo.getSubBizType());
	}
	@Override
	public void configFactory(ConnectionFactory factory) {
		// Path on the bank front end that receives both the b2e0200 request and its reply.
		factory.setUri("/B2EC/E2BServlet");
	}

}
