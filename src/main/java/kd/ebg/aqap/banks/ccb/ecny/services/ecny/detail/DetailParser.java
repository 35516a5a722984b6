/*
 * Turns a bank detail-query response string into a list of DetailInfo records. The history and
 * today entry points both hand off to parseDetail. It parses the XML root, checks the response
 * code, then walks each DETAILINFO element under TX_INFO/DETAILLIST. Each record takes its account
 * number and name from the request, and its amounts, balance, date, remark and counterparty data
 * from the element. It also carries a JSON string built from the element plus a few added keys.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.detail;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Parser;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.common.framework.match.MatchRule;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 解析明细
 */
public class DetailParser {
	EBGLogger logger = EBGLogger.getInstance().getLogger(DetailParser.class);

	/**
	 * History and today's queries share identical parsing, so a change to parseDetail affects
	 * both.
	 */
	public List<DetailInfo> parseHisDetail(BankDetailRequest rqst, String rspStr) throws EBServiceException {
		return parseDetail(rqst, rspStr);
	}

	public List<DetailInfo> parseTodayDetail(BankDetailRequest rqst, String rspStr) throws EBServiceException {
		return parseDetail(rqst, rspStr);
	}

	public List<DetailInfo> parseDetail(BankDetailRequest rqst, String rspStr) throws EBServiceException {
		/************** 解析报文 ***************/
		Element root = CCB_DC_Parser.parseString2Root(rspStr);// 解析转换
		BankResponse response = CCB_DC_Parser.parseResponse(root);
		List<DetailInfo> list = new ArrayList<>();
		String rspCode = response.getResponseCode();
		// Only the code "000000" goes on to read details.
		if ("000000".equals(rspCode)) {
			Element txInfo = root.getChild("TX_INFO");
			String err_level = root.getChildText("ERR_LEVEL");
			// Even under a success code, any non-empty ERR_LEVEL aborts the whole response with an
			// exception, so no partial list is returned.
			if (!StringUtils.isEmpty(err_level)) {
				String err_msg = "bank return error :" + root.getChildText("ERR_MSG");
				logger.info(err_msg);
				throw EBExceiptionUtil.serviceException(err_msg);
			}
			Element DETAILLIST = txInfo.getChild("DETAILLIST");
			List detail = DETAILLIST.getChildren("DETAILINFO");
			// An empty DETAILINFO list returns a fresh empty list before TOTAL_PAGE is read.
			if (null == detail || 0 == detail.size()) {
				logger.info("返回DETAIL节点: null == detail || 0 == detail.size()");
				return new ArrayList<>();
			} else {
				String totalPage = txInfo.getChildTextTrim("TOTAL_PAGE");
				// A TOTAL_PAGE of "0" returns the empty list even when DETAILINFO elements are
				// present.
				if("0".equals(totalPage)){
					return list;
				}
				Iterator it = detail.iterator();
				while (it.hasNext()) {
					Element detailElement = (Element) it.next();
					String oppAccNo = detailElement.getChildTextTrim("Cntrprt_Txn_AccNo");
					String oppAccName = detailElement.getChildTextTrim("CntrprtBookEntrAcNoNm");
					DetailInfo detailInfo = new DetailInfo();
					detailInfo.setOppAccNo(oppAccNo);
					detailInfo.setOppAccName(oppAccName);
					// Currency is fixed to "01" for every record whatever the element holds.
					detailInfo.setCurrency("01");
					detailInfo.setAccNo(rqst.getAcnt().getAccNo());
					detailInfo.setAccName(rqst.getAcnt().getAccName());

					// 交易金额
					String Cr_HpnAm = JDomUtils.getChildText(detailElement, "Cr_HpnAm");
					String DHAmt = JDomUtils.getChildText(detailElement, "DHAmt");
					// Credit is checked first: if Cr_HpnAm is non-empty, DHAmt is ignored. For
					// example, Cr_HpnAm "100.50" gives credit 100.50 and debit 0. With neither
					// field present, one record fails the whole response.
					if (!StringUtils.isEmpty(Cr_HpnAm)) {
						detailInfo.setCreditAmount(new BigDecimal(Cr_HpnAm));
						detailInfo.setDebitAmount(new BigDecimal("0"));
					} else if (!StringUtils.isEmpty(DHAmt)) {
						detailInfo.setDebitAmount(new BigDecimal(DHAmt));
						detailInfo.setCreditAmount(new BigDecimal("0"));
					} else {
						throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回未知的借贷标识", "DetailParser_0", "ebg-aqap-banks-ccb-ecny", new Object[0]));
					}

					// 余额 AcBa
					String balStr = detailElement.getChildTextTrim("AcBa");
					// The balance stays unset when AcBa is empty.
					if (!StringUtils.isEmpty(balStr)) {
						detailInfo.setBalance(new BigDecimal(balStr));
					}

					//交易流水号
					String tranFlow = detailElement.getChildTextTrim("Ovrlsttn_EV_Trck_No");

					// 交易摘要
					String message = detailElement.getChildTextTrim("Txn_Rmrk");
					detailInfo.setExplanation(message);

					String realTransDate = detailElement.getChildTextTrim("Txn_Dt");
					// 对方行名
					String oppBankName = JDomUtils.getChildText(detailElement, "CDBank_Nm");
					detailInfo.setOppBankName(oppBankName);

					// Txn_Dt must be eight digits in year-month-day order; any other text is
					// rethrown as a service exception that quotes the raw value.
					try {
						detailInfo.setTransDate(
								LocalDate.parse(realTransDate, DateTimeFormatter.ofPattern("yyyyMMdd")));
					} catch (Exception e) {
						throw EBExceiptionUtil.serviceException(String.format(String.format(ResManager.loadKDString("解析返回时间异常(%1$s)", "DetailParser_1", "ebg-aqap-banks-ccb-ecny", new Object[0]), realTransDate)));
					}

					// Only a date is available, so six zeros are appended and the transaction time
					// is always midnight of that date.
					try {
						detailInfo.setTransTime(LocalDateTime.parse(realTransDate + "000000",
								DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
					} catch (Exception e) {
						throw EBExceiptionUtil.serviceException(String.format(String.format(ResManager.loadKDString("解析返回时间异常(%1$s)", "DetailParser_1", "ebg-aqap-banks-ccb-ecny", new Object[0]), realTransDate)));
					}

					// 生成唯一凭证
					String jsonStr = MatchRule.getInstance().getDetailJsonWithStructuredData(detailElement);
					JSONObject jsonObject = JSONObject.parseObject(jsonStr);
					jsonObject.put("oppAccNo", oppAccNo);
					jsonObject.put("TRANDATE", realTransDate);
					jsonObject.put("Amount", DHAmt);
					jsonObject.put("DET_NO", "1");
					jsonObject.put("TRAN_FLOW", tranFlow);
					detailInfo.setJsonMap(jsonObject.toJSONString());
					list.add(detailInfo);
				}
				return list;
			}
		} else if (DetailPage.isNoDetilRspCode(rspCode)) {
			return list;
		} else
			throw EBExceiptionUtil.serviceException(rspCode + " " + response.getResponseMessage());
	}
}
