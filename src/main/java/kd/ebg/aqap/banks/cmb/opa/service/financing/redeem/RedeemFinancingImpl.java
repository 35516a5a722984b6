/*
 * Sends one redemption order for a financing product to the bank under business code NTQDSOPR and
 * records the bank's answer as a state on the request's financing info. doBiz runs the path: pack
 * builds the JSON body and head and turns them into message text, PostUtil sends it, and parse
 * unwraps the reply, checks the response code and reads the first result record. When the account
 * has no configured business mode, pack asks the bank for one through BusModUtil. If the bank
 * gives back exactly one mode, pack stores it as an account property. Any exception along the way
 * reaches the caller as a service exception.
 */
package kd.ebg.aqap.banks.cmb.opa.service.financing.redeem;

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
import kd.ebg.aqap.business.financing.atomic.IRedeemFinancing;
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

public class RedeemFinancingImpl extends AbstractFinancingImpl implements IRedeemFinancing {
    /**
     * The same logger is passed to the packer and parser helpers, so their log lines come from
     * this class.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(RedeemFinancingImpl.class);

    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
        try {
            // The original request is passed on to parse so the states it sets land on the same
            // FinancingInfo objects the caller holds.
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            // Failures from packing, sending or parsing, including the service exceptions thrown
            // on purpose below, are all rethrown through one wrapper.
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    public String pack(BankFinancingRequest bankFinancingRequest) {
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        // Redemption is limited to one info per request; two or more are rejected before any bank
        // call is made.
        if (infos.size() > 1) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("招行理财产品赎回经办仅支持单笔交易", "RedeemFinancingImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }

        JSONObject body = new JSONObject();

        JSONObject ntqdsoprx = new JSONObject();
        FinancingInfo info = infos.get(0);
        String accno = info.getAccNo();
        // The business mode is looked up first in configuration, keyed by the account number, and
        // the bank is only asked when nothing is configured.
        String busMod = BankBusinessConfig.getNtqdsoprBusmod(accno);
        if (StringUtils.isEmpty(busMod)) {
            logger.info("银企未维护业务模式编号，从银行获取");
            // BusModUtil returns null when the bank reply is empty, an empty string when no modes
            // are listed, one mode, or several modes joined by commas; the two empty cases fail
            // just below.
            busMod = BusModUtil.getBusMod("N24010");
            String busModName = ResManager.loadKDString("理财业务模式编号", "RedeemFinancingImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]);
            if (StringUtils.isEmpty(busMod)) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%s为空，请登陆网银或者联系银行处理", "RedeemFinancingImpl_9", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName));
            }
            // A comma means the bank listed more than one mode, for example two records giving
            // "M1,M2"; the code cannot choose, so it fails and asks for one value to be set on the
            // account.
            if (busMod.contains(",")) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("%1$s有多个%2$s，请于账号附加属性中手动配置唯一的‘%3$s’。", "RedeemFinancingImpl_10", "ebg-aqap-banks-cmb-opa", new Object[0]), busModName, busMod, busModName));
            }
            ObjectPropertyService objectPropertyService = SpringContextUtil.getBean(ObjectPropertyService.class);
            // The single mode is saved under the key ntqdsopr_busmod for this account, so the next
            // redemption for the account needs no extra bank query.
            objectPropertyService.saveAcntProperties("ntqdsopr_busmod", busMod, accno);
        }
        ntqdsoprx.put("busmod", busMod);
        ntqdsoprx.put("modals", "");
        // The area code is resolved from the request's account object, not from the info's account
        // number used for eacnbr.
        ntqdsoprx.put("bbknbr", AreaCodeImpl.getInstance().getAreaCode(bankFinancingRequest.getAcnt()));
        ntqdsoprx.put("eacnbr", accno);
        ntqdsoprx.put("ripcod", info.getProductCode());
        ntqdsoprx.put("ordqty", info.getAmount());
        ntqdsoprx.put("ccymkt", "N");
        // An empty securities account is sent as an empty string so the key is still written;
        // fastjson leaves out null values when serializing by default.
        ntqdsoprx.put("ripact", StringUtils.isEmpty(info.getSecuritiesAccNo()) ? "" : info.getSecuritiesAccNo());
        // The bank financing sequence id goes into yurref, so the bank's record can later be tied
        // back to this info.
        ntqdsoprx.put("yurref", info.getBankFinancingSeqId());
        body.put("ntqdsoprx", ntqdsoprx);
        String bizCode = this.getBizCode();
        // Every message gets a fresh sequence number in its head.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * This overload strips the transport envelope and then passes the inner text to the overload
     * below; the two differ only in parameter order.
     */
    public EBBankFinancingResponse parse(BankFinancingRequest bankFinancingRequest, String s) {
        String respStr = MsgParser.getReceMsg(s, logger);
        return parse(respStr, bankFinancingRequest);
    }

    public EBBankFinancingResponse parse(String respStr, BankFinancingRequest bankFinancingRequest) {
        EBBankFinancingResponse result = new EBBankFinancingResponse();
        BankResponse response = MsgParser.getResponse(respStr, logger);
        // Any response code other than SUC0000 fails with the bank's message before the body is
        // read.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "RedeemFinancingImpl_11", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }


        JSONObject request = JSONObject.parseObject(respStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        // Only the first record of ntoprrstz is read, which matches the single-info rule enforced
        // in pack.
        JSONArray array = body.getJSONArray("ntoprrstz");
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        if (array.size() > 0) {
            FinancingInfo info = infos.get(0);
            JSONObject detail = array.getJSONObject(0);
            //作业申请状态
            String reqsts = detail.getString("reqsts");
            //交易回执标志
            String rtnflg = detail.getString("rtnflg");
            // reqsts BAC or FIN, in any letter case, marks the info SUBMITED with a "bank
            // processing" message. Any other value, including a missing one, gives UNKNOWN. In
            // both cases the raw reqsts is kept as the bank status code.
            if ("BAC".equalsIgnoreCase(reqsts) || "FIN".equalsIgnoreCase(reqsts)) {
                FinancingUtil.setState(info, FinancingState.SUBMITED, ResManager.loadKDString("银行处理中", "RedeemFinancingImpl_6", "ebg-aqap-banks-cmb-opa", new Object[0]), reqsts, "");
            } else {
                FinancingUtil.setState(info, FinancingState.UNKNOWN, "", reqsts, "");
            }
            result.setInfos(infos);
            return result;
        } else {
            // A success code with an empty result array still counts as a failure.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务处理过程中银行返回了空数据", "RedeemFinancingImpl_7", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
    }

    public String getDeveloper() {
        return "ht";
    }

    public String getBizCode() {
        return "NTQDSOPR";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("赎回理财", "RedeemFinancingImpl_8", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    /**
     * Always true, so this implementation accepts every redemption request it is offered.
     */
    @Override
    public boolean match(BankFinancingRequest request) {
        return true;
    }
}
