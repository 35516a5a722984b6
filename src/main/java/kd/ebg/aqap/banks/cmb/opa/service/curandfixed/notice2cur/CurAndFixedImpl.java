/*
 * Sends a withdrawal instruction from a notice account back to the account, using the first
 * CurAndFixedInfo of the request. It carries both the account and the fixed account with their
 * bank numbers. doBiz chains pack, PostUtil.sendMsg and the two parse overloads; any exception is
 * logged and then rethrown as a service exception. pack rejects amounts below 500000. On a success
 * code, the first returned entry supplies a transaction date, parsed from infdat, and an end date,
 * expdat, which are written onto the first request info. An empty result does not fail.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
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
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedImpl.class);


    @Override
    public int getBatchSize() {
        return 0;
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        // The same bizCode feeds the head and MsgPacker.getSendMsg.
        String bizCode = "NTSMANTF";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        JSONObject ntsmantfx = new JSONObject();
        // Only the first info is used; an empty list throws IndexOutOfBoundsException here.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        String busmod = BankBusinessConfig.getCurAndNotiiBusMod(acnt.getAccNo());
        ntsmantfx.put("buscod", "N08020");
        ntsmantfx.put("busmod", busmod);
        String areaCode = AreaCodeImpl.getInstance().getAreaCode(acnt);
        ntsmantfx.put("bbknbr", areaCode);
        ntsmantfx.put("accnbr", curAndFixedInfo.getAccNo());
        // The fixed-side bank number and account are read from the info as they stand, with no
        // check before they are sent.
        ntsmantfx.put("fixbbk", curAndFixedInfo.getFixedAcntBankNo());
        ntsmantfx.put("fixacc", curAndFixedInfo.getFixedAccNo());
        ntsmantfx.put("ccynbr", curAndFixedInfo.getCurrency());
        BigDecimal amount = BigDecimal.ZERO;
        // Built only for the check: 250000 compares below 500000 and throws, while 500000 or more
        // proceeds.
        BigDecimal add = amount.add(new BigDecimal(curAndFixedInfo.getAmount()));
        if (add.compareTo(new BigDecimal("500000")) < 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>支取通知账户金额应大于等于500000</Check>", "CurAndFixedImpl_9", "ebg-aqap-banks-cmb-opa", new Object[0]));

        }
        ntsmantfx.put("trsamt", curAndFixedInfo.getAmount());
        // yurref comes from the info's batch sequence id.
        ntsmantfx.put("yurref", curAndFixedInfo.getBatchSeqId());
        JSONArray array = new JSONArray();
        array.add(ntsmantfx);
        JSONObject body = new JSONObject();
        body.put("ntsmantfx", array);

        JSONObject request = JsonUtil.getrequest(head, body);
        // A unit-test context skips packing and returns an empty string.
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
            // The message is logged before wrapping, so the cause is visible even when the
            // wrapper's text differs.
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
        // %S upper-cases the bank's message when it is formatted into the error text.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%S", "CurAndFixedImpl_12", "ebg-aqap-banks-cmb-opa", new Object[0]),response.getResponseMessage()));
        }

        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntsmantfz = body.getJSONArray("ntsmantfz");
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // An empty ntsmantfz array, or an empty first entry, skips the date updates, and the infos
        // are returned unchanged without an error.
        if (!ntsmantfz.isEmpty()) {
            JSONObject object = ntsmantfz.getJSONObject(0);
            if (!object.isEmpty()) {
                String infdat = object.getString("infdat");
                String expdat = object.getString("expdat");
                Date date = null;
                try {
                    // infdat must match yyyyMMdd; a ParseException is rethrown as a service
                    // exception.
                    date = DateTimeUtils.parseDate(infdat, "yyyyMMdd");
                } catch (ParseException e) {
                    throw EBExceiptionUtil.serviceException(e);
                }
                Instant instant = date.toInstant();
                // The parsed Date becomes a LocalDateTime in the JVM's default time zone, so the
                // stored time depends on the server's zone setting.
                ZoneId zoneId = ZoneId.systemDefault();
                LocalDateTime localDate = instant.atZone(zoneId).toLocalDateTime();
                CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
                // expdat is stored as the raw string, unparsed, while infdat is stored as a
                // LocalDateTime.
                curAndFixedInfo.setEndDate(expdat);
                curAndFixedInfo.setTranDate(localDate);
            }
        }
        // The details are the request's own list, so the date changes above appear on the caller's
        // objects.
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
        return null;
    }
}
