/*
 * Cancels a notice on a notice account by sending one record built from the first CurAndFixedInfo.
 * The record carries the account, the fixed account, the info's notify id and its transaction
 * date. doBiz runs pack, PostUtil.sendMsg and the two parse overloads in order, logging and then
 * wrapping any exception. On a success code, the response body is not read: every info in the
 * request is marked NTS_CANCEL_SUBMITTED and the list is returned as the details. There is no
 * amount check. getTranDate must already be set on the info, or pack fails.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.ZoneId;
import java.util.Date;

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
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateUtil;

public class NTSMACNLImpl extends AbstractCAFImpl implements ICurAndFixed {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(NTSMACNLImpl.class);



    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // bizCode is shared by the head and MsgPacker.getSendMsg.
        String bizCode = "NTSMACNL";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        JSONObject ntsmantfx = new JSONObject();
        // Only the first info is packed; an empty list throws IndexOutOfBoundsException.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        String busmod = BankBusinessConfig.getCurAndNotiiBusMod(acnt.getAccNo());
        ntsmantfx.put("buscod", "N08020");
        ntsmantfx.put("busmod", busmod);
        String areaCode = AreaCodeImpl.getInstance().getAreaCode(acnt);
        ntsmantfx.put("bbknbr", areaCode);
        ntsmantfx.put("accnbr", curAndFixedInfo.getAccNo());
        ntsmantfx.put("fixbbk", curAndFixedInfo.getFixedAcntBankNo());
        ntsmantfx.put("fixacc", curAndFixedInfo.getFixedAccNo());
        // infseq is taken from the info's notify id, and together with infdat it identifies the
        // notice to cancel.
        ntsmantfx.put("infseq", curAndFixedInfo.getNotifyId());
        // Only the date part of tranDate is kept: it is set to the start of that day in the system
        // default zone and then formatted by DateUtil.formatDate. A null tranDate throws a
        // NullPointerException here.
        Date date = Date.from(curAndFixedInfo.getTranDate().toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        ntsmantfx.put("infdat", DateUtil.formatDate(date));
        ntsmantfx.put("ccynbr", curAndFixedInfo.getCurrency());
        ntsmantfx.put("yurref",  curAndFixedInfo.getBatchSeqId());
        JSONArray array = new JSONArray();
        array.add(ntsmantfx);
        JSONObject body = new JSONObject();
        // The record is placed under the key ntsmacnlx, even though the local variable is named
        // ntsmantfx.
        body.put("ntsmacnlx", array);

        JSONObject request = JsonUtil.getrequest(head, body);
        // A unit-test context returns an empty string instead of a packed message.
        if (EBContext.getContext().isUnitTest()) {
            return "";

        } else {
            return MsgPacker.getSendMsg(request, logger, bizCode);
        }
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            // The message is logged before the exception is wrapped and rethrown.
            logger.info(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspStr) {
        String res = MsgParser.getReceMsg(rspStr, logger);
        return parse(res, bankCurAndFixedRequest);
    }

    public EBBankCurAndFixedResponse parse(String res, BankCurAndFixedRequest bankCurAndFixedRequest) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();

        BankResponse response = MsgParser.getResponse(res, logger);
        // Any code other than SUC0000 throws, with the bank's message in the localized text.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "NTSMACNLImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        // The state is applied to every info in the list, not just the first one that was sent,
        // and the three string arguments are passed as empty strings.
        CAFUtil.setState(bankCurAndFixedRequest.getCafInfos(), CurAndFixedState.NTS_CANCEL_SUBMITTED, "", "", "");

        // The request's own list is returned, so the state change is visible to the caller.
        ebBankCurAndFixedResponse.setDetails(bankCurAndFixedRequest.getCafInfos());
        return ebBankCurAndFixedResponse;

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
        // Of the four descriptive overrides here, only getBizDesc returns a value, a localized
        // description; getDeveloper and getBizCode return null, and getBatchSize returns 0.
        return ResManager.loadKDString("取消通知","NTSMACNLImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }
}
