/*
 * Looks up one current/fixed deposit transaction at the bank and writes the bank's detail onto the
 * first entry of the request. doBiz chooses the path. Cancel-notification requests either go to
 * NTSMACNLImpl or get a local status change. Other requests first get the process instance number
 * through RequestForReqnbr, and for ATC entries also through QueryNotify, and only then send the
 * NTFNCDTL detail query that pack builds and parse reads. The state these steps share is the
 * request's CurAndFixedInfo list, and only its first element is read or changed here.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.query;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur.NTSMACNLImpl;
import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur.QueryNotify;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

public class QueryCurAndFixedBizImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCurAndFixedBizImpl.class);

    /**
     * Builds the NTFNCDTL request as a single ntdtlfncx record that holds only the first entry's
     * reqNbr, so it must run after RequestForReqnbr has filled that number in. In a unit-test
     * context the request is still built, but an empty string is returned instead of the packed
     * message.
     */
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        String bizCode = "NTFNCDTL";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        //单笔明细查询
        JSONObject ntdtlfncx = new JSONObject();
        logger.info("获取到的流程实例号为{}",bankCurAndFixedRequest.getCafInfos().get(0).getReqNbr());
        ntdtlfncx.put("reqnbr", bankCurAndFixedRequest.getCafInfos().get(0).getReqNbr());

        JSONArray array = new JSONArray();
        array.add(ntdtlfncx);
        JSONObject body = new JSONObject();
        body.put("ntdtlfncx", array);

        JSONObject request = JsonUtil.getrequest(head, body);

        if (EBContext.getContext().isUnitTest()) {
            return "";
        }
        return MsgPacker.getSendMsg(request, logger,bizCode);
    }


    /**
     * Dispatches by sub-business type and by whether the entry is ATC. Any exception raised along
     * the way, including the service exceptions thrown by parse, is logged by its message and
     * rethrown wrapped by EBExceiptionUtil.serviceException.
     */
    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest rqst) {
        CurAndFixedInfo curAndFixedInfo = rqst.getCafInfos().get(0);
        try{
            //业务类型为cancelNotification时为撤销通知

            if ("cancelNotification".equalsIgnoreCase(rqst.getHeader().getSubBizType())){
                //撤销请求状态时，向NTSMACNL接口发请求
               if (CurAndFixedState.NTS_CANCEL_REQ == CurAndFixedState.getEnumById(curAndFixedInfo.getStatus())){
                   // Only an entry still in the cancel-request state is sent to the bank, through
                   // NTSMACNLImpl, and its response is returned unchanged.
                   NTSMACNLImpl ntsMACNL = new NTSMACNLImpl();
                   return ntsMACNL.currentAndFixed(rqst);
               }else {
                   // For any other status no message is sent and the notify ID is refreshed, with
                   // its boolean result ignored. The status is then remapped locally: a finished
                   // cancel stays as it is, SUCCESS or SUBMITED becomes NTS_CANCEL_SUBMITTED, and
                   // anything else becomes NTS_CANCEL_FAILED.
                   QueryNotify.getInstance().setNotifyID(rqst);
                   EBBankCurAndFixedResponse resp = new EBBankCurAndFixedResponse();
                   resp.setDetails(rqst.getCafInfos());
                   if (CurAndFixedState.NTS_CANCEL_FINISHED.getId() == curAndFixedInfo.getStatus()){
                       return resp;
                   }
                   if (CurAndFixedState.SUCCESS.getId() == curAndFixedInfo.getStatus() || CurAndFixedState.SUBMITED.getId() == curAndFixedInfo.getStatus()){

                       curAndFixedInfo.setStatus(CurAndFixedState.NTS_CANCEL_SUBMITTED.getId());
                       return resp;
                   }
                   curAndFixedInfo.setStatus(CurAndFixedState.NTS_CANCEL_FAILED.getId());
                   return resp;
               }
            }
            //ATC的流程，单笔查询时，先拿出取款/存款通知的流程实例号，再由流程实例号去查询明细
            if (curAndFixedInfo.isATC()){
               // The && short-circuits, so the reqnbr query is sent only after QueryNotify returns
               // true. When either call returns false, the entries come back without a detail
               // query and carry any status those helpers set, such as SUBMITED or UNKNOWN from
               // RequestForReqnbr.parse.
               if (QueryNotify.getInstance().setNotifyID(rqst) && RequestForReqnbr.getInstance().setReqnbr(rqst)){
                   String rqstStr = pack(rqst);
                   String rspStr = PostUtil.sendMsg(rqstStr);
                   return parse(rqst, rspStr);
               }else {
                   List<CurAndFixedInfo> cafInfos = rqst.getCafInfos();
                   EBBankCurAndFixedResponse resp = new EBBankCurAndFixedResponse();
                   resp.setDetails(cafInfos);
                   return resp;
               }
            }else {
                // Non-ATC entries skip QueryNotify and need only the process instance number
                // before the detail query is sent.
                if (RequestForReqnbr.getInstance().setReqnbr(rqst)){
                    String rqstStr = pack(rqst);
                    String rspStr = PostUtil.sendMsg(rqstStr);
                    return parse(rqst, rspStr);
                }else {
                    List<CurAndFixedInfo> cafInfos = rqst.getCafInfos();
                    EBBankCurAndFixedResponse resp = new EBBankCurAndFixedResponse();
                    resp.setDetails(cafInfos);
                    return resp;
                }
            }

        }catch (Exception e){
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    /**
     * Strips the transport wrapper with MsgParser.getReceMsg and hands the body to the
     * String-first overload; the two overloads differ only in parameter order.
     */
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspStr) {
        String res = MsgParser.getReceMsg(rspStr, logger);
           return parse(res,bankCurAndFixedRequest);
    }

    /**
     * Accepts only the SUC0000 response code and otherwise throws with the bank's message. On
     * success it copies the first ntdtlfncz record onto the first request entry and marks that
     * entry SUCCESS. An empty record array becomes a service exception, not an empty response.
     */
    public EBBankCurAndFixedResponse parse(String res, BankCurAndFixedRequest bankCurAndFixedRequest) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
         //判断返回状态码，未能返回正确的报文时则抛出异常，终止报文流程
        BankResponse response = MsgParser.getResponse(res, logger);
         if (!"SUC0000".equals(response.getResponseCode())){
             throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "QueryCurAndFixedBizImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0]),response.getResponseMessage()));
         }

        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        //返回成功后继续操作 前面已经做过判断，在此处不需要再进行其他校验
        JSONObject head = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntdtlfncz = body.getJSONArray("ntdtlfncz");
        if (!ntdtlfncz.isEmpty()){
            // Only the first returned record is used, even if the bank sends several.
            JSONObject detail = ntdtlfncz.getJSONObject(0);
            //直接操作请求中的对象
            CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);

            String reqnbr = detail.getString("reqnbr");//流程实例号
            String oprtyp = detail.getString("oprtyp");//操作标志
            String bbknbr = detail.getString("bbknbr");//银行内部账号
            String accnbr = detail.getString("accnbr");//银行账号
            String accnam = detail.getString("accnam");//账户名称
            String cltnam = detail.getString("cltnam");//账户名称
            String fixbbk = detail.getString("fixbbk");//定期银行内部序号
            String fixacc = detail.getString("fixacc");//定期账号
            String ccynbr = detail.getString("ccynbr");//币种
            String inftyp = detail.getString("inftyp");//信息分类
            String brnnam = detail.getString("brnnam");//分行名称
            String terdum = detail.getString("terdum");//定期期限值
            String terdur = detail.getString("terdur");//定期期限单位
            String atoflg = detail.getString("atoflg");//到期处理标志
            String intdat = detail.getString("intdat");//计息日期
            String expdat = detail.getString("expdat");//到期日期
            String intrat = detail.getString("intrat");//利率
            String intamt = detail.getString("intamt");//利息
            String trsamt = detail.getString("trsamt");//定期存款金额/支取金额
            String yurref = detail.getString("yurref");//业务参考号
            String reqsta = detail.getString("reqsta");//请求状态
            String rtnflg = detail.getString("rtnflg");   //处理标志
            String oprdat = detail.getString("oprdat");   //交易日期

            //注入到已经封装信息的详情表之中
            curAndFixedInfo.setReqNbr(reqnbr);//流程实例号
            curAndFixedInfo.setAcntBankNo(bbknbr);//银行内部账号
            curAndFixedInfo.setAccNo(accnbr);//银行账号
            curAndFixedInfo.setFixedAcntBankNo(fixbbk);//定期银行内部序号
            curAndFixedInfo.setFixedAccNo(fixacc);//定期账号
            // The fixed-account name is taken from accnam, not from cltnam.
            curAndFixedInfo.setFixedAccName(accnam);//户名
            curAndFixedInfo.setCurrency(ccynbr);//币种
            curAndFixedInfo.setDepositTermValue(terdum);//期限
            // Bank maturity flags are translated to the platform's codes: 1 becomes 0 and 3
            // becomes 1. Any other value, including null, passes through unchanged.
            if("1".equals(atoflg)){
                atoflg = "0";
            }else if("3".equals(atoflg)){
                atoflg = "1";
            }
            curAndFixedInfo.setExpireOp(atoflg);//到期处理方式
            curAndFixedInfo.setRateDate(intdat);//起息日
            curAndFixedInfo.setEndDate(expdat);//到期日
            curAndFixedInfo.setRate(intrat);//利率
            curAndFixedInfo.setFixActInt(intamt);//到期利息
            curAndFixedInfo.setAmount(trsamt);//交易金额（定期存款金额/支取金额）
            curAndFixedInfo.setBankStatusMsg(rtnflg);//银行业务状态描述
            //交易日期赋值
            Date date = new Date();
            try {
                date = DateTimeUtils.parseDate(oprdat,"yyyyMMdd");
            } catch (ParseException e) {
                throw EBExceiptionUtil.serviceException(e);
            }
            // The parsed day is converted through the JVM's default time zone.
            // RequestForReqnbr.pack uses the same zone when it turns tranDate back into a query
            // date.
            Instant instant = date.toInstant();
            ZoneId zoneId = ZoneId.systemDefault();
            LocalDateTime localDateTime = instant.atZone(zoneId).toLocalDateTime();
            curAndFixedInfo.setTranDate(localDateTime);
            //执行成功后，将生成的交易状态传入setState函数中，更新对应的状态
            CAFUtil.setState(curAndFixedInfo,CurAndFixedState.SUCCESS, ResManager.loadKDString("交易成功", "QueryCurAndFixedBizImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]),"","");
            //将所有的信息汇总，输出，打包给到后台流程去操作部分
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;

        }else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务处理过程返回了空数据","QueryCurAndFixedBizImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
    }

    /**
     * getDeveloper and getBizDesc both return null.
     */
    public String getDeveloper() {
        return null;
    }

    /**
     * Returns the same code that pack places in the message head.
     */
    public String getBizCode() {
        return "NTFNCDTL";
    }

    public String getBizDesc() {
        return null;
    }
}
