/*
 * Looks up the outcome of a transfer already sent by either PayImpl, one payment at a time. pack
 * sends the submit date and the original transfer's bank batch sequence id under business code
 * 03020104A0239. parse combines the journal status and the business status in the reply into
 * success, failure, still in process, or unknown.
 */
package kd.ebg.aqap.banks.cdcb.cms.service.payment.sameBank;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdcb.cms.utils.Packer;
import kd.ebg.aqap.banks.cdcb.cms.utils.Parser;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 交易查询
 * 此交易用于查询批量/单笔付款交易结果。
 *
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

	/**
	 * 获得支付一次提交的付款个数。
	 */
	public int getBatchSize() {
		// One payment per query, matching pack reading only the first PaymentInfo.
		return 1;
	}

	/**
	 * 将bankPayRequest对象构造为请求报文字符串
	 */
	public String pack(BankPayRequest bankPayRequest) {
		PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

		// The head gets a newly generated sequence for this query itself, while the original
		// transfer is named by reqSerialNo below.
		org.jdom2.Element root = Packer.creatHead("03020104A0239", Sequence.gen18Sequence());
		//body
		Element body = JDomUtils.addChild(root, "body");
		// The request date comes from the payment's submit-success time, not from the current
		// date.
		JDomUtils.addChild(body, "reqDate", LocalDateUtil.formatDate(paymentInfo.getSubmitSuccessTime()));
		// This is the same bank batch sequence id the PayImpl put in its own head, which ties the
		// query to that transfer.
		JDomUtils.addChild(body, "reqSerialNo", paymentInfo.getBankBatchSeqId());

		String content = JDomUtils.root2StringWithoutXMLDeclaration(root, RequestContextUtils.getCharset());
		return Packer.createCommonMsg(content);
	}

	/**
	 * 调用解析工具类解析银行返回的报文信息
	 */
	public EBBankPayResponse parse(BankPayRequest bankPayRequest, String body) {
		List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

		Element root = Parser.getResponseElement(body);
		Element head = root.getChild("head");
		Element bodyElement = root.getChild("body");

		BankResponse bankResponse = Parser.parseBankResponse(head);
		if ("0_0000".equals(bankResponse.getResponseCode())) {
			String busiStat = bodyElement.getChildText("busiStat");
			String jnlStat = bodyElement.getChildText("JnlStat");
			String jnlMsg = bodyElement.getChildText("jnlMsg");
			// The journal status is checked first: N or F fails the payment whatever busiStat
			// says. busiStat is read only when the journal has not failed.
			if("N".equals(jnlStat) || "F".equals(jnlStat)){
				// 交易失败
				EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
						ResManager.loadKDString("交易失败", "QueryPayImpl_0", "ebg-aqap-banks-cdcb-cms", new Object[0]), jnlStat,
						jnlMsg);
			} else {
				// Here busiStat F fails the payment and S makes it succeed. Any other value,
				// including null when the element is absent, keeps the payment submitted for
				// another query.
				if("F".equals(busiStat)){
					// 交易失败
					EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL,
							ResManager.loadKDString("交易失败", "QueryPayImpl_0", "ebg-aqap-banks-cdcb-cms", new Object[0]), busiStat,
							jnlMsg);
				} else if("S".equals(busiStat)){
					// 交易成功
					EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUCCESS,
							ResManager.loadKDString("交易成功", "QueryPayImpl_1", "ebg-aqap-banks-cdcb-cms", new Object[0]), busiStat,
							jnlMsg);
				} else {
					// 银行处理中
					EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED,
							ResManager.loadKDString("银行处理中", "QueryPayImpl_2", "ebg-aqap-banks-cdcb-cms", new Object[0]), busiStat,
							jnlMsg);
				}
			}
		} else {
			// A head code other than 0_0000 sets UNKNOWN rather than FAIL, unlike the PayImpl
			// parse, since a failed lookup leaves the transfer's own outcome open.
			EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
					ResManager.loadKDString("交易结果未知", "QueryPayImpl_3", "ebg-aqap-banks-cdcb-cms", new Object[0]),
					bankResponse.getResponseCode(), bankResponse.getResponseMessage());
		}

		return new EBBankPayResponse(paymentInfos);
	}

	public String getDeveloper() {
		return null;
	}

	public String getBizCode() {
		return "03020104A0239";
	}

	public String getBizDesc() {
		return ResManager.loadKDString("交易查证", "QueryPayImpl_4", "ebg-aqap-banks-cdcb-cms", new Object[0]);
	}
}
