/*
 * Turns the verify reply into a state for the first payment in the array. A header code other than
 * "000000" throws a service exception carrying the code and message, and no state is set.
 * Otherwise JYZT under opRep/opResultSet/opResult selects SUCCESS, FAIL, SUBMITED or UNKNOWN, and
 * the state is stored with JYZT and ZTSM as the bank's code and message.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbc.dc.services.OCBC_DC_Parser;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 动帐交易查证  查询报文解析
 */
public class QueryPayParser {

	public static void parseQueryPay(PaymentInfo[] paymentInfoArray, String obj) throws EBServiceException {

		Element root = JDomUtils.string2Root(obj, RequestContextUtils.getCharset());
		Element opRep = root.getChild("opRep");

		BankResponse bankResponse = OCBC_DC_Parser.parseHeader(opRep);
		// Only index 0 is read, which matches the single-payment batch size; an empty array throws
		// here.
		PaymentInfo info = paymentInfoArray[0];
		if (!"000000".equalsIgnoreCase(bankResponse.getResponseCode())) {
		    String errorMsg = String.format(ResManager.loadKDString("同步付款失败 :%1$s", "QueryPayParser_5", "ebg-aqap-banks-ocbc-dc"),
                    StringUtils.catWithSpace(bankResponse.getResponseCode(), bankResponse.getResponseMessage()));
		    throw EBExceiptionUtil.serviceException(errorMsg);
		}
		// If the header succeeds but opResultSet or opResult is absent, getChild returns null and
		// the next call throws NullPointerException.
		Element opResultSet = opRep.getChild("opResultSet");
		Element opResult = opResultSet.getChild("opResult");
		String JYZT = opResult.getChildTextTrim("JYZT");  //银行内部交易状态
		String ZTSM = opResult.getChildTextTrim("ZTSM");  //银行最简内部状态说明

		// Status 13 gives SUCCESS; 14, 15, 16, 06 and 04 give FAIL; 11 and 12 give SUBMITED. Any
		// other value gives UNKNOWN, including a missing JYZT, for which getChildTextTrim returns
		// null.
		if ("13".equalsIgnoreCase(JYZT)) {
			EBGBusinessUtils.setPaymentState(info,
					PaymentState.SUCCESS, ResManager.loadKDString(
                    "交易成功", "QueryPayParser_1",
							"ebg-aqap-banks-ocbc-dc"),
					JYZT, ZTSM);
		} else if ("14".equalsIgnoreCase(JYZT) || "15".equalsIgnoreCase(JYZT)
                || "16".equalsIgnoreCase(JYZT) || "06".equalsIgnoreCase(JYZT)
                || "04".equalsIgnoreCase(JYZT)) {
			EBGBusinessUtils.setPaymentState(info,
					PaymentState.FAIL, ResManager.loadKDString(
                    "交易失败", "QueryPayParser_2",
							"ebg-aqap-banks-ocbc-dc"), JYZT, ZTSM);
		} else if ("11".equalsIgnoreCase(JYZT) || "12".equalsIgnoreCase(JYZT)){
			EBGBusinessUtils.setPaymentState(info,
					PaymentState.SUBMITED, ResManager.loadKDString(
                    "银行处理中", "QueryPayParser_3",
							"ebg-aqap-banks-ocbc-dc"), JYZT, ZTSM);
		} else {
			EBGBusinessUtils.setPaymentState(info,
					PaymentState.UNKNOWN, ResManager.loadKDString(
                    "交易未确认", "QueryPayParser_4",
							"ebg-aqap-banks-ocbc-dc"), JYZT, ZTSM);
		}
	}
}
