/*
 * Gets the bank's process instance number for the first entry of a current/fixed request by
 * sending one QueryFixNotify registration query and reading the first returned record. setReqnbr
 * chains pack, PostUtil.sendMsg and parse. Its boolean tells the caller whether the detail query
 * may go ahead. It is true only after reqNbr has been written onto the entry, and false after the
 * entry's status has been set to SUBMITED or UNKNOWN.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.query;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.CurAndFixedAdapter;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.currentandfixed.QueryCurAndFixedBizType;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class RequestForReqnbr {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(RequestForReqnbr.class);


    private static RequestForReqnbr instance = null;

    /**
     * Returns the stored instance if one is set and otherwise a new object; the class keeps no
     * per-request state between calls.
     */
    public static RequestForReqnbr getInstance(){
        if (instance == null){
            return new RequestForReqnbr();
        }else {
            return instance;
        }
    }

    /**
     * Throws instead of returning false when the bank code is not SUC0000 or when no record comes
     * back.
     */
    public boolean setReqnbr(BankCurAndFixedRequest bankCurAndFixedRequest){
        String rqstStr = pack(bankCurAndFixedRequest);
        String rspStr = PostUtil.sendMsg(rqstStr);
        return parse(bankCurAndFixedRequest,rspStr);
    }

    /**
     * Builds one ntqryfncy filter from the first entry. It holds a business code and operation
     * flag derived from the sub-business type, a one-day date range on the entry's transaction
     * date, one account number and the batch sequence ID as yurref. getTranDate must be non-null
     * because it is dereferenced.
     */
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        String bizCode = "QueryFixNotify";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        //定期登记查询
        JSONObject ntqryfncy = new JSONObject();

        // These starting values never reach the message, because every branch below assigns both.
        String buscod ="****";
        String oprtyp = "***";
        String code = QueryCurAndFixedBizType.findCodeByName(bankCurAndFixedRequest.getHeader().getSubBizType()).getCode();
        String implClassName = curAndFixedInfo.getImplClassName();
        CurAndFixedAdapter adapter = new CurAndFixedAdapter();
        //action和银行接口参数不一致，作转换
        if ("0".equalsIgnoreCase(code)){
            // Codes 0, 1 and 2 map to fixed pairs; for example, code 2 gives N08020 with CTS. Only
            // when the code is none of these is the implementation class compared with the
            // adapter's withdraw-notice class, which gives STC, with NTF as the fallback.
            buscod = "N08010";
            oprtyp = "CTF";
        }else if ("1".equalsIgnoreCase(code)){
            buscod = "N08010";
            oprtyp = "FTC";
        }else if ("2".equalsIgnoreCase(code)){
            buscod = "N08020";
            oprtyp = "CTS";
        }else if ( adapter.getWithDrawNoticeBalImplClassName().equalsIgnoreCase(implClassName)){
            buscod = "N08020";
            oprtyp = "STC";
        }else {
            buscod = "N08020";
            oprtyp = "NTF";
        }
        ntqryfncy.put("buscod",buscod);//业务类型码
        ntqryfncy.put("oprtyp",oprtyp);//操作标志

        // The transaction date is cut to its start of day in the JVM default zone and formatted by
        // DateUtil, so bgndat and enddat name the same single day.
        Date date = Date.from(curAndFixedInfo.getTranDate().toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        String saveLocalDate = DateUtil.formatDate(date);

        ntqryfncy.put("bgndat", saveLocalDate);//起始日期
        ntqryfncy.put("enddat", saveLocalDate);//终止日期
           //根据查询要求，注入取款/存款的情况
           if ("0".equalsIgnoreCase(code) || "2".equalsIgnoreCase(code)) {
               //从活期转出时设置活期账号，其余设置定期账号
               ntqryfncy.put("accnbr", curAndFixedInfo.getAccNo());
           }else {
               // Codes 0 and 2 filter by the current account number. Every other code, including
               // the STC and NTF cases, filters by the fixed account number.
               ntqryfncy.put("fixacc",curAndFixedInfo.getFixedAccNo() );
           }
        ntqryfncy.put("yurref", curAndFixedInfo.getBatchSeqId());//业务参照号

        JSONArray array = new JSONArray();
        array.add(ntqryfncy);
        JSONObject body = new JSONObject();
        body.put("ntqryfncy",array);

        JSONObject request = JsonUtil.getrequest(head, body);
        logger.info("即将发送的报文>>>>>>>>>>>>>>>>>>>{}", request.toJSONString());
        // In a unit-test context the request is built and logged, but an empty string is returned
        // instead of the packed message.
        if (EBContext.getContext().isUnitTest()) {
            return "";
        }
        return MsgPacker.getSendMsg(request, logger,bizCode);
    }


    public boolean parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspStr) {
        String receMsg = MsgParser.getReceMsg(rspStr, logger);
        return parse(receMsg,bankCurAndFixedRequest);
    }


    /**
     * Throws a service exception for any code other than SUC0000 and for a missing or empty
     * ntqryfncz array. Otherwise only the first record decides the outcome, with its flags
     * compared case-insensitively.
     */
    public boolean parse(String receMsg, BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> details = bankCurAndFixedRequest.getCafInfos();
        BankResponse response = MsgParser.getResponse(receMsg, logger);
        if (!"SUC0000".equals(response.getResponseCode())){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "RequestForReqnbr_4", "ebg-aqap-banks-cmb-opa", new Object[0]),response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(receMsg);
        JSONObject resp = request.getJSONObject("response");
        JSONObject head = resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntqryfncz = body.getJSONArray("ntqryfncz");

        if (ntqryfncz == null || ntqryfncz.isEmpty()) {
            logger.info("获取流程实例号时发生异常，返回的数据为空");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("获取流程实例号时发生异常，返回的数据为空", "RequestForReqnbr_3", "ebg-aqap-banks-cmb-opa", new Object[0]));
        } else {
            CurAndFixedInfo curAndFixedInfo = details.get(0);
            JSONObject detail = ntqryfncz.getJSONObject(0);
            String reqsta = detail.getString("reqsta");//请求状态
            String rtnflg = detail.getString("rtnflg");//处理标志
            String c_reqsta =detail.getString("c_reqsta");
            // An empty reqsta or rtnflg means the bank has not finished. The entry becomes
            // SUBMITED with c_reqsta passed on, and false is returned, so doBiz skips the detail
            // query.
            if (StringUtils.isEmpty(reqsta) || StringUtils.isEmpty(rtnflg)){
                //银行没有返回处理结果
                CAFUtil.setState(curAndFixedInfo,CurAndFixedState.SUBMITED, ResManager.loadKDString("银行处理中，请稍后查询", "RequestForReqnbr_1", "ebg-aqap-banks-cmb-opa", new Object[0]),"",c_reqsta);
                bankCurAndFixedRequest.setCafInfos(details);
                return false;
            }else if("FIN".equalsIgnoreCase(reqsta)&&"S".equalsIgnoreCase(rtnflg)){
                //成功获取流程实例号，更新流程实例号
                String reqnbr = detail.getString("reqnbr");
                // Only FIN together with S yields a process instance number. It is stored on the
                // entry so that QueryCurAndFixedBizImpl.pack can send it.
                logger.info("获取流程实例号为——————————————>{}",reqnbr);
                curAndFixedInfo.setReqNbr(reqnbr);
                return true;
            }else {
                //返回有但是状态未知
                CAFUtil.setState(curAndFixedInfo,CurAndFixedState.UNKNOWN, ResManager.loadKDString("交易状态未知", "RequestForReqnbr_2", "ebg-aqap-banks-cmb-opa", new Object[0]),rtnflg,c_reqsta);
                // Any other combination, such as FIN with a flag other than S, has just marked the
                // entry UNKNOWN with rtnflg and c_reqsta passed to CAFUtil, and false is returned.
                bankCurAndFixedRequest.setCafInfos(details);
                return false;
            }
        }

    }
}
