/*
 * Opens a notice deposit for one account and returns the bank's identifiers for it, using only the
 * first CurAndFixedInfo of the request. doBiz runs the steps in order: pack builds the signed
 * request, PostUtil.sendMsg posts it, then the raw reply goes through parse(request, raw), which
 * unwraps it and passes the text to parse(text, request). pack rejects any amount below 500000
 * before anything is sent. On success, the returned bank number, account number and request number
 * are written onto that same info object, which the caller gets back inside the response details.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.fixed2notice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.service.areacode.AreaCodeImpl;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedImpl.class);


    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // The same bizCode goes into the head and into MsgPacker.getSendMsg, so both uses must
        // change together.
        String bizCode = "SDKNTSMAOPR";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        logger.info("----------------------xxxxxxxxx------------>" + acnt.getAreaCode());
        JSONObject ntsmaoprx = new JSONObject();
        // Only the first info is sent, and an empty list fails here with
        // IndexOutOfBoundsException; any later entries are ignored.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        // busmod comes from configuration keyed by the header account's number, not by the info's
        // account number.
        String busmod = BankBusinessConfig.getCurAndNotiiBusMod(acnt.getAccNo());
        ntsmaoprx.put("buscod", "N08020");
        ntsmaoprx.put("busmod", busmod);
        String areaCode = AreaCodeImpl.getInstance().getAreaCode(acnt);
        ntsmaoprx.put("bbknbr", areaCode);
        ntsmaoprx.put("accnbr", curAndFixedInfo.getAccNo());
        ntsmaoprx.put("ccynbr", curAndFixedInfo.getCurrency());
        BigDecimal amount = BigDecimal.ZERO;
        // The amount is turned into a BigDecimal only for the threshold check; for example,
        // 499999.99 compares below 500000 and is rejected, while 500000 passes.
        BigDecimal add = amount.add(new BigDecimal(curAndFixedInfo.getAmount()));
        if (add.compareTo(new BigDecimal("500000")) < 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>开立通知账户金额应大于等于500000</Check>", "CurAndFixedImpl_7", "ebg-aqap-banks-cmb-opa", new Object[0]));

        }
        // The info's own amount value is sent, not the BigDecimal built for the check.
        ntsmaoprx.put("trsamt", curAndFixedInfo.getAmount());
        ntsmaoprx.put("inftyp", curAndFixedInfo.getInftyp());
        ntsmaoprx.put("yurref", bankCurAndFixedRequest.getBatchSeqId());
        // The body carries a one-element array holding the single record.
        JSONArray array = new JSONArray();
        array.add(ntsmaoprx);
        JSONObject body = new JSONObject();
        body.put("ntsmaoprx", array);

        JSONObject request = JsonUtil.getrequest(head, body);
        logger.info("即将发送的报文>>>>>>>>>>>>>>>>>>>{}", request.toJSONString());
        // In a unit-test context the request is still built and logged, but an empty string is
        // returned instead of a packed message.
        if (EBContext.getContext().isUnitTest()) {
            return "";

        } else {
            return MsgPacker.getSendMsg(request, logger, bizCode);

        }
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest rqst) {
        // Every failure in pack, send or parse, including the amount check and the empty-result
        // case, is caught and rethrown as a service exception.
        try {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspStr) {
        // Extracts the message text from the raw reply, then hands it to the string-first
        // overload.
        String res = MsgParser.getReceMsg(rspStr, logger);
        return parse(res, bankCurAndFixedRequest);
    }

    public EBBankCurAndFixedResponse parse(String res, BankCurAndFixedRequest bankCurAndFixedRequest) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();

        BankResponse response = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000 aborts, with the bank's message formatted into the localized
        // text.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%s", "CurAndFixedImpl_11", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }

        // The same text is parsed again as JSON so that response.body can be read directly.
        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntsmaoprz = body.getJSONArray("ntsmaoprz");
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // Only the first returned entry is read, and its values go onto the first request info, so
        // the response details are the caller's own list, changed in place.
        if (ntsmaoprz.size() > 0) {
            CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
            JSONObject detail = ntsmaoprz.getJSONObject(0);
            String bbknbr = detail.getString("bbknbr");
            String accnbr = detail.getString("accnbr");
            String reqnbr = detail.getString("reqnbr");
            curAndFixedInfo.setAcntBankNo(bbknbr);
            curAndFixedInfo.setFixedAccNo(accnbr);
            curAndFixedInfo.setReqNbr(reqnbr);
            ebBankCurAndFixedResponse.setDetails(cafInfos);
            return ebBankCurAndFixedResponse;
        } else {
            // A success code with an empty ntsmaoprz array is still treated as a failure.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("返回的数据为空", "CurAndFixedImpl_8", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }

    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public int getBatchSize() {
        return 0;
    }
}
