/*
 * Sends one BB1FAMCK request for a payment and returns the flag value the bank reports.
 * dobussiness packs the payer account, payee account and payee name into a one-row bb1famckx1
 * array and posts it with PostUtil.sendMsgForPay. parsePay then checks the reply: an "ErrMsg"
 * marker or a code other than SUC0000 raises an exception, and otherwise it returns famFlg from
 * the first bb1famckz1 row, falling back to "N" when there are no rows. Any failure during posting
 * or parsing is rethrown as a service exception.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class BB1FAMCKUtil {
	/**
	 * 组包
	 * @throws EBServiceException
	 */
	public String packPay(PaymentInfo paymentInfo) throws EBServiceException {
		EBGLogger logger = EBGLogger.getInstance().getLogger(BB1FAMCKUtil.class);
		JSONObject body = new JSONObject();
		//请求报文子表信息
		JSONObject bb1famckx1 = new JSONObject();
		//付款人账号
		bb1famckx1.put("sndEac",paymentInfo.getAccNo());
		//收款人账号
		bb1famckx1.put("rcvEac", paymentInfo.getIncomeAccNo());
		//收款人户名
		bb1famckx1.put("rcvEan",paymentInfo.getIncomeAccName());

		// The request expects the row inside an array, even though only one payment is sent.
		JSONArray array = new JSONArray();
		array.add(bb1famckx1);
		body.put("bb1famckx1", array);
		String bizCode = "BB1FAMCK";
		//组装head部分
		JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
		JSONObject request = JsonUtil.getrequest(head, body);
		return MsgPacker.getSendMsg(request, logger, bizCode);
	}

	/**
	 * 解析
	 * @throws EBServiceException
	 */
	public String parsePay(PaymentInfo paymentInfo, String rspStr) throws EBServiceException{
		EBGLogger logger = EBGLogger.getInstance().getLogger(BB1FAMCKUtil.class);

		// A raw reply that contains "ErrMsg" anywhere is treated as a failure before it is
		// unwrapped, and the whole raw text goes into the message.
		if(rspStr.contains("ErrMsg")){

			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "BB1FAMCKUtil_1"
					, "ebg-aqap-banks-cmb-opa", new Object[0]), rspStr));
		}
		String res = MsgParser.getReceMsg(rspStr, logger);

		return parsePay(res,logger);
	}

	/**
	 * This overload takes text already unwrapped by MsgParser.getReceMsg, so it can be used
	 * without the raw-reply check.
	 */
	public String parsePay(String res,EBGLogger logger) throws EBServiceException{
		BankResponse response = MsgParser.getResponse(res, logger);

		// Any response code other than SUC0000 throws, with the bank's own response message.
		if(!"SUC0000".equals(response.getResponseCode()))
		{
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "BB1FAMCKUtil_1"
					, "ebg-aqap-banks-cmb-opa", new Object[0]) ,response.getResponseMessage()));
		}
		JSONObject request = JSONObject.parseObject(res);
		JSONObject resp = request.getJSONObject("response");
		resp.getJSONObject("head");
		JSONObject body = resp.getJSONObject("body");
		JSONArray array = body.getJSONArray("bb1famckz1");
		// Only the first row is read. A null or empty array returns "N" instead of throwing, and a
		// row without famFlg returns null.
		if(array!=null&&array.size()>0){
			//BB1FAMCKz1
			JSONObject bb1famckz1 = array.getJSONObject(0);
			String reqSts = bb1famckz1.getString("famFlg");
			return reqSts;
		}
		return "N";
	}

	//具体查询业务
	public String dobussiness(PaymentInfo paymentInfo) throws EBServiceException{

		EBGLogger logger=EBGLogger.getInstance().getLogger(BB1FAMCKUtil.class);
		logger.info("收支申报检查BB1FAMCK开始");

		String rsqt=packPay(paymentInfo);

		String result="";
		// The try covers both the post and the parse, so exceptions thrown by parsePay are also
		// wrapped again through serviceException.
		try {
			String rspStr= PostUtil.sendMsgForPay(rsqt);
			result = parsePay(paymentInfo,rspStr);
		} catch (Exception e) {
			throw EBExceiptionUtil.serviceException(e);
		}
		logger.info("收支申报检查BB1FAMCK结束");
		return result;
	}

}
