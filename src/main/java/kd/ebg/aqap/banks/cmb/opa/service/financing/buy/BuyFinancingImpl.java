/*
 * Buys a bank financing product in a single transaction. doBiz packs the request into a JSON
 * message, posts it with PostUtil, and parses the reply into the request's own FinancingInfo. pack
 * needs a business mode number: it reads it from the account configuration, and if none is set it
 * fetches one from the bank and saves it to the account properties. parse rejects any response
 * code other than SUC0000 and maps the first result row's reqsts onto a financing state. Any
 * exception from these steps is rethrown as a service exception.
 */
package kd.ebg.aqap.banks.cmb.opa.service.financing.buy;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.BusModUtil;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IBuyFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * <p>Title: 招行理财购买接口实现类</p>
 */
public class BuyFinancingImpl extends AbstractFinancingImpl  implements IBuyFinancing {

    /**
     * The logger is passed into MsgPacker and MsgParser, so packing and parsing also log under
     * this class.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BuyFinancingImpl.class);

    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
       // The order is fixed: the packed string is sent, and the raw reply is parsed against the
       // same request, whose infos parse updates.
       try{
           String rqstStr = pack(request);
           String rspStr = PostUtil.sendMsg(rqstStr);
           return parse(request,rspStr);
       }catch(Exception e){
           throw EBExceiptionUtil.serviceException(e);
       }
    }

    public String getDeveloper() {
        return "ht";
    }

    /**
     * This code also serves as the bizcode in the message head built by pack.
     */
    public String getBizCode() {
        return "NTQDBOPR";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("购买理财","BuyFinancingImpl_0","ebg-aqap-banks-cmb-opa",new Object[0]);
    }

    @Override
    public boolean match(BankFinancingRequest bankFinancingRequest) {
        // Returns true for every request, so this implementation never declines a buy request.
        return true;
    }

    public String pack(BankFinancingRequest bankFinancingRequest) {
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        // Only lists with more than one entry are rejected here; an empty list passes this check
        // and then fails at infos.get(0), which doBiz wraps as a service exception.
        if(infos.size()>1){
            throw  EBExceiptionUtil.serviceException(ResManager.loadKDString("招行理财产品购买经办仅支持单笔交易","BuyFinancingImpl_1","ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        JSONObject body = new JSONObject();
        JSONObject ntqdboprx = new JSONObject();
        FinancingInfo info = infos.get(0);
        String accno = info.getAccNo();

        // 业务模式编号优先取账号附加属性，未配置时从银行获取并回存
        String busMod = BankBusinessConfig.getNtqdboprBusmod(accno);
        if(StringUtils.isEmpty(busMod)){
            logger.info("银企未维护业务模式编号，从银行获取");
            busMod = BusModUtil.getBusMod("N24010");
            String busModName = ResManager.loadKDString("理财业务模式编号","BuyFinancingImpl_2","ebg-aqap-banks-cmb-opa",new Object[0]);
            if(StringUtils.isEmpty(busMod)){
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理","BuyFinancingImpl_9","ebg-aqap-banks-cmb-opa",new Object[0]),busModName));
            }else if(busMod.contains(",")){
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。","BuyFinancingImpl_10","ebg-aqap-banks-cmb-opa",new Object[0]),busModName,busMod,busModName));
            }else{
                // Only a single, non-empty mode reaches this branch and is stored under
                // ntqdbopr_busmod for this account.
                ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
                objectPropertyService.saveAcntProperties("ntqdbopr_busmod", busMod, accno);
            }
        }
        ntqdboprx.put("busmod",busMod);
        ntqdboprx.put("modals","");
        // The branch number is looked up from the request's account, not from the info.
        ntqdboprx.put("bbknbr", AreaCodeImpl.getInstance().getAreaCode(bankFinancingRequest.getAcnt()));
        ntqdboprx.put("eacnbr",accno);
        ntqdboprx.put("ripcod",info.getProductCode());
        ntqdboprx.put("ordqty",info.getAmount());
        ntqdboprx.put("ccymkt","N");
        /**封装yurref业务流水*/
        String yurref = info.getBankFinancingSeqId();
        // The info's bank financing sequence id is sent as the yurref business reference.
        ntqdboprx.put("yurref",yurref);
        body.put("ntqdboprx",ntqdboprx);
        String bizcode=getBizCode();
        /**获取包头*/
        JSONObject head = JsonUtil.getHead(bizcode, Sequence.genSequence());
        /**获取请求包*/
        JSONObject request = JsonUtil.getrequest(head, body);
        /**返回字符串包*/
        return MsgPacker.getSendMsg(request,logger,bizcode);
    }

    /**
     * Unwraps the raw reply with getReceMsg first, then the overload below maps the unwrapped
     * JSON.
     */
    public EBBankFinancingResponse parse(BankFinancingRequest bankFinancingRequest, String s) {
        String respStr = MsgParser.getReceMsg(s,logger);
        return parse(respStr,bankFinancingRequest);
    }

    public EBBankFinancingResponse parse(String respStr, BankFinancingRequest bankFinancingRequest){
        EBBankFinancingResponse result = new EBBankFinancingResponse();
        BankResponse response = MsgParser.getResponse(respStr, logger);
        String stateCode=response.getResponseCode();
        // Any code other than SUC0000 aborts with the bank's message, and no info state is
        // changed.
        if(!"SUC0000".equals(stateCode)){
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s","BuyFinancingImpl_11","ebg-aqap-banks-cmb-opa",new Object[0]),response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(respStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray array = body.getJSONArray("ntoprrstz");
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        if(array.size()>0){
            //理财请求是单笔，因此只取第一个元素
            FinancingInfo info = infos.get(0);
            JSONObject detail = array.getJSONObject(0);
            /**请求状态（参考字典表）*/
            String reqsts = detail.getString("reqsts");
            /**返回标志：FIF-流程失败/BAC-后台运行/FIN-流程结束/MAN-人工处理*/
            String rtnflg = detail.getString("rtnflg");
            // A reqsts of BAC or FIN, compared ignoring case, marks the info SUBMITED; for example
            // "fin" counts as FIN. Any other value gives UNKNOWN and keeps reqsts as the bank
            // code, so that a later query can settle the result.
            if("BAC".equalsIgnoreCase(reqsts) || "FIN".equalsIgnoreCase(reqsts) ){
                //已提交
                FinancingUtil.setState(info,FinancingState.SUBMITED,ResManager.loadKDString("银行处理中","BuyFinancingImpl_7","ebg-aqap-banks-cmb-opa",new Object[0]),reqsts,"");
            }else{
                //不能视为系统异常，可能待人工处理，或短暂的需要多次查询才能控制结果
                FinancingUtil.setState(info,FinancingState.UNKNOWN,"",reqsts,"");
            }
            // The result carries the request's own list, with its first entry updated in place.
            result.setInfos(infos);
        }else{
            // An empty result array is treated as an error, not as an unknown state.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务处理过程中银行返回了空数据","BuyFinancingImpl_8","ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        return result;
    }

}
