/*
 * Looks up BB1REMQY data for a payee account and stores the first result row on the PaymentInfo as
 * system fields. dobussiness packs the payee account into a one-row bb1remqyx1 array, posts it,
 * and passes the reply to parsePay. parsePay rejects replies containing "ErrMsg" or with a code
 * other than SUC0000. On success it sets isNeedReport to "true" and copies remNbr, trxCod and
 * trxRem from the first bb1remqyz1 row. When no rows return it throws, so none of these fields are
 * written.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class BB1REMQYUtil {
    /**
     * 组包
     * @throws EBServiceException
     */
    public String packPay(PaymentInfo paymentInfo) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(BB1REMQYUtil.class);
        JSONObject body = new JSONObject();
        //请求报文子表信息
        JSONObject bb1remqyx1 = new JSONObject();
        //收款人账号
        bb1remqyx1.put("dbtAcc", paymentInfo.getIncomeAccNo());

        JSONArray array = new JSONArray();
        array.add(bb1remqyx1);
        body.put("bb1remqyx1", array);
        String bizCode = "BB1REMQY";
        //组装head部分
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * 解析
     * @throws EBServiceException
     */
    public PaymentInfo parsePay(PaymentInfo paymentInfo,String rspStr) throws EBServiceException{
        EBGLogger logger = EBGLogger.getInstance().getLogger(BB1REMQYUtil.class);

        // The "ErrMsg" check works on the raw reply text before it is unwrapped.
        if(rspStr.contains("ErrMsg")){

            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "BB1REMQYUtil_2"
                    , "ebg-aqap-banks-cmb-opa", new Object[0]), rspStr));
        }
        String res = MsgParser.getReceMsg(rspStr, logger);

        return parsePay(paymentInfo,res,logger);
    }

    /**
     * This overload takes already unwrapped text and performs the code check and the field copy.
     */
    public PaymentInfo parsePay(PaymentInfo paymentInfo,String res,EBGLogger logger) throws EBServiceException{
        BankResponse response = MsgParser.getResponse(res, logger);

        // Any response code other than SUC0000 throws with the bank's message, before the body is
        // read.
        if(!"SUC0000".equals(response.getResponseCode()))
        {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "BB1REMQYUtil_2"
                    , "ebg-aqap-banks-cmb-opa", new Object[0]) ,response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray array = body.getJSONArray("bb1remqyz1");
        // Only the first row is used, and any further rows are ignored. isNeedReport is set only
        // when at least one row exists.
        if(array!=null&&array.size()>0){
            //BB1FAMCKz1
            JSONObject bb1famckz1 = array.getJSONObject(0);
            String remNbr = bb1famckz1.getString("remNbr");//附言编号
            String trxCod = bb1famckz1.getString("trxCod");//附言代码
            String trxRem = bb1famckz1.getString("trxRem");//附言名称
            // The four system fields are written together, so a successful lookup always leaves
            // isNeedReport alongside the three copied values.
            PaymentInfoSysFiled.set(paymentInfo, "isNeedReport", "true");
            PaymentInfoSysFiled.set(paymentInfo, "remNbr", remNbr);
            PaymentInfoSysFiled.set(paymentInfo, "trxCod", trxCod);
            PaymentInfoSysFiled.set(paymentInfo, "trxRem", trxRem);
            return paymentInfo;
        }else{
            // A missing or empty result array throws with the full reply, leaving the payment's
            // system fields unchanged.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("附言查询失败：%s", "BB1REMQYUtil_3"
                            , "ebg-aqap-banks-cmb-opa", new Object[0]), res));
        }
    }

    //具体查询业务
    public PaymentInfo dobussiness(PaymentInfo paymentInfo) throws EBServiceException{

        EBGLogger logger=EBGLogger.getInstance().getLogger(BB1REMQYUtil.class);
        logger.info("可用收支申报附言信息查询（BB1REMQY）开始");

        String rsqt=packPay(paymentInfo);

        // Posting and parsing share one try, so parse failures are also rewrapped through
        // serviceException.
        try {
            String rspStr= PostUtil.sendMsgForPay(rsqt);
            paymentInfo=parsePay(paymentInfo,rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        logger.info("可用收支申报附言信息查询（BB1REMQY）结束");
        return paymentInfo;
    }
}
