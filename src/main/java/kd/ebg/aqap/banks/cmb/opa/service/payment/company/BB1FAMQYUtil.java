/*
 * Queries BB1FAMQY using the payee account and writes the outcome onto the PaymentInfo, always as
 * SUBMITED state. dobussiness packs a one-row bb1famqyx1 array, posts it, and passes the reply to
 * parsePay. parsePay rejects replies containing "ErrMsg" or with a code other than SUC0000, then
 * reads prcSts from the first bb1famqyz1 row. A prcSts of A, E, C or D marks the payment with
 * isQuery "true" and a "continue syncing" message; any other value keeps a "bank still processing"
 * message. If there are no rows, it throws.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class BB1FAMQYUtil {
	/**
	 * 组包
	 *
	 * @throws EBServiceException
	 */
	public String packPay(PaymentInfo paymentInfo) throws EBServiceException {

		EBGLogger logger = EBGLogger.getInstance().getLogger(BB1FAMCKUtil.class);
		JSONObject body = new JSONObject();
		//请求报文子表信息
		JSONObject bb1famqyx1 = new JSONObject();
		//收款人账号
		bb1famqyx1.put("dbtAcc",paymentInfo.getIncomeAccNo());

		JSONArray array = new JSONArray();
		array.add(bb1famqyx1);
		body.put("bb1famqyx1", array);
		String bizCode = "BB1FAMQY";
		//组装head部分
		JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
		//组装报文
		JSONObject request = JsonUtil.getrequest(head, body);
		return MsgPacker.getSendMsg(request, logger, bizCode);
	}

	/**
	 * 收支申报结果查找
	 *
	 * @throws EBServiceException
	 */
	public PaymentInfo parsePay(PaymentInfo paymentInfo, String rspStr) throws EBServiceException{
		EBGLogger logger = EBGLogger.getInstance().getLogger(BB1FAMCKUtil.class);

		if(rspStr.contains("ErrMsg")){

			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "BB1FAMQYUtil_4"
					, "ebg-aqap-banks-cmb-opa", new Object[0]), rspStr));
		}
		String res = MsgParser.getReceMsg(rspStr, logger);

		return parsePay(paymentInfo,res,logger);

	}

	public PaymentInfo parsePay(PaymentInfo paymentInfo,String res,EBGLogger logger) throws EBServiceException{
		BankResponse response = MsgParser.getResponse(res, logger);
		// This default is replaced only when a result row exists; otherwise the method throws
		// before the value is used.
		String reqSts = "";
		if(!"SUC0000".equals(response.getResponseCode()))
		{
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "BB1FAMQYUtil_4"
					, "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
		}
		JSONObject request = JSONObject.parseObject(res);
		JSONObject resp = request.getJSONObject("response");
		resp.getJSONObject("head");
		JSONObject body = resp.getJSONObject("body");
		JSONArray array = body.getJSONArray("bb1famqyz1");
		if(array!=null&&array.size()>0){
			//BB1FAMCKz1
			JSONObject bb1famckz1 = array.getJSONObject(0);
			 reqSts = bb1famckz1.getString("prcSts");
			// For example, prcSts "C" sets isQuery and the "returned" message. A value of "B" or
			// null takes the else branch and leaves isQuery unchanged.
			if("A".equals(reqSts)||"E".equals(reqSts)||"C".equals(reqSts)||"D".equals(reqSts)){
				PaymentInfoSysFiled.set(paymentInfo, "isQuery", "true");
                // Both branches keep the state at SUBMITED. Only the description and the isQuery
                // flag tell the two outcomes apart.
                EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED,
                        ResManager.loadKDString("收支申报已返回,请继续同步交易结果", "BB1FAMQYUtil_1",
                                "ebg-aqap-banks-cmb-opa", new Object[0]),
                        response.getResponseCode(),
						response.getResponseMessage());
			}else{
                // The same localized text is passed as both the state description and the bank
                // message, while the response code stays SUC0000.
                EBGBusinessUtils
                        .setPaymentState(paymentInfo, PaymentState.SUBMITED,
                                ResManager.loadKDString("收支申报未返回结果，银行处理中", "BB1FAMQYUtil_2",
                                        "ebg-aqap-banks-cmb-opa", new Object[0]),
                                response.getResponseCode(),
                                ResManager.loadKDString("收支申报未返回结果，银行处理中", "BB1FAMQYUtil_2",
                                        "ebg-aqap-banks-cmb-opa", new Object[0]));
			}
		}else{
			// Unlike BB1FAMCK, which falls back to "N" when no rows come back, an empty or missing
			// result array here is an error, and the full reply goes into the message.
			throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("收支申报信息查询失败：%s", "BB1FAMQYUtil_5"
					, "ebg-aqap-banks-cmb-opa", new Object[0]), res));
		}

		// The same instance that was passed in is returned, after being changed in place.
		return paymentInfo;
	}

	//具体查询业务
	public PaymentInfo dobussiness(PaymentInfo paymentInfo) throws EBServiceException{

		EBGLogger logger=EBGLogger.getInstance().getLogger(BB1FAMCKUtil.class);
		logger.info("收支申报信息查询（BB1FAMQY）开始");

		String rsqt=packPay(paymentInfo);

		try
		{
			String rspStr= PostUtil.sendMsgForPay(rsqt);
			// parsePay returns its argument, so this reassignment keeps the same object.
			paymentInfo=parsePay(paymentInfo,rspStr);
		} catch (Exception e) {
			// Exceptions thrown by parsePay are caught here too and wrapped again as service
			// exceptions.
			throw EBExceiptionUtil.serviceException(e);
		}
		logger.info("收支申报信息查询（BB1FAMQY）结束");
		return paymentInfo;
	}
}
