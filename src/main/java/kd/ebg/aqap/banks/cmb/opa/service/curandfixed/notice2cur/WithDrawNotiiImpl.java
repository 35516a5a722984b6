/*
 * Sends a withdrawal request for a notice-deposit account (business code NTSMAWOP) and writes the
 * bank's reply back onto the request. doBiz runs three steps in order: pack builds the JSON
 * message, PostUtil.sendMsg posts it, and parse reads the reply. Packing and parsing both use only
 * the first entry of getCafInfos, so that list must not be empty. Parsing returns the request's
 * own info list as the response details.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur;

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
import kd.ebg.egf.common.utils.string.StringUtils;

public class WithDrawNotiiImpl extends AbstractCAFImpl implements ICurAndFixed {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(WithDrawNotiiImpl.class);

    public int getBatchSize() {
        return 0;
    }

    /**
     * Any exception from packing, sending or parsing is logged at info level and rethrown wrapped
     * by serviceException. This includes the service exceptions that pack and parse throw
     * themselves.
     */
    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            logger.info(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The account from the request header supplies the business mode and area code. The account
     * numbers, amount and reference come from the first info record. get(0) throws if the info
     * list is empty.
     */
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        String bizCode = "NTSMAWOP";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        JSONObject ntsmawopx = new JSONObject();
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        String busmod = BankBusinessConfig.getCurAndNotiiBusMod(acnt.getAccNo());
        ntsmawopx.put("buscod", "N08020");
        ntsmawopx.put("busmod", busmod);
        //区域码从网银里查询得知
        String areaCode = AreaCodeImpl.getInstance().getAreaCode(acnt);
        ntsmawopx.put("bbknbr", areaCode);
        ntsmawopx.put("accnbr", curAndFixedInfo.getAccNo());
        ntsmawopx.put("fixbbk", curAndFixedInfo.getFixedAcntBankNo());//定期账号分行号
        ntsmawopx.put("fixacc", curAndFixedInfo.getFixedAccNo());//定期账号
        // StringUtils.isEmpty covers both null and "". In that case infflg is "N" and no infseq
        // key is written. Otherwise infflg is "Y" and infseq carries the notify id.
        if (StringUtils.isEmpty(curAndFixedInfo.getNotifyId())) {
            ntsmawopx.put("infflg", "N");
        } else {
            ntsmawopx.put("infflg", "Y");
            ntsmawopx.put("infseq", curAndFixedInfo.getNotifyId());
        }
        ntsmawopx.put("ccynbr", curAndFixedInfo.getCurrency());
        // new BigDecimal throws NumberFormatException on a null or non-numeric amount, and doBiz
        // wraps that exception.
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal add = amount.add(new BigDecimal(curAndFixedInfo.getAmount()));
        // The minimum is inclusive. "499999.99" compares below and is rejected. "500000" compares
        // equal (0) and passes.
        if (add.compareTo(new BigDecimal("500000")) < 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>支取通知账户金额应大于等于500000</Check>", "WithDrawNotiiImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        // The original amount string is sent as-is, not the parsed BigDecimal.
        ntsmawopx.put("trsamt", curAndFixedInfo.getAmount());//支取金额
        ntsmawopx.put("yurref", curAndFixedInfo.getBatchSeqId());
        JSONArray array = new JSONArray();
        array.add(ntsmawopx);
        JSONObject body = new JSONObject();
        // The body holds a one-element array under ntsmawopx.
        body.put("ntsmawopx", array);
        JSONObject request = JsonUtil.getrequest(head, body);
        // Under a unit-test context, the request is still built and the amount is still checked,
        // but an empty string is returned instead of the packed message.
        if (EBContext.getContext().isUnitTest()) {
            return "";
        }
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    /**
     * Unpacks the raw reply with MsgParser.getReceMsg, then hands the result to the overload that
     * takes the string first.
     */
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspStr) {
        String res = MsgParser.getReceMsg(rspStr, logger);
        return parse(res, bankCurAndFixedRequest);
    }

    public EBBankCurAndFixedResponse parse(String res, BankCurAndFixedRequest bankCurAndFixedRequest) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        BankResponse response = MsgParser.getResponse(res, logger);
        // Only response code SUC0000 counts as success. Any other code throws with the bank's
        // response message.
        if ("SUC0000".equals(response.getResponseCode())) {
            JSONObject request = JSONObject.parseObject(res);
            JSONObject resp = request.getJSONObject("response");
            resp.getJSONObject("head");
            JSONObject body = resp.getJSONObject("body");
            JSONArray ntsmawopz = body.getJSONArray("ntsmawopz");
            List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
            // If the ntsmawopz array is missing or empty, or its first object is empty, the first
            // info record is left untouched. The details are still returned.
            if (ntsmawopz != null && !ntsmawopz.isEmpty()) {
                JSONObject object = ntsmawopz.getJSONObject(0);
                if (!object.isEmpty()) {
                    String infdat = object.getString("infdat");
                    String expdat = object.getString("expdat");
                    String actbal = object.getString("actbal");
                    String intamt = object.getString("intamt");
                    String taxamt = object.getString("taxamt");
                    String reqnbr = object.getString("reqnbr");
                    // Values are copied as strings. A key missing from the reply sets the matching
                    // field to null. Note that expdat becomes the end date and infdat becomes the
                    // end interest date.
                    CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
                    curAndFixedInfo.setEndDate(expdat);
                    curAndFixedInfo.setEndIntDate(infdat);
                    curAndFixedInfo.setAccBal(actbal);
                    curAndFixedInfo.setFixActInt(intamt);
                    curAndFixedInfo.setFixTaxInt(taxamt);
                    curAndFixedInfo.setReqNbr(reqnbr);
                }
            }
            // The details list is the request's own list, so the caller sees the updated first
            // record.
            ebBankCurAndFixedResponse.setDetails(bankCurAndFixedRequest.getCafInfos());
        } else {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%s", "WithDrawNotiiImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        return ebBankCurAndFixedResponse;
    }

    /**
     * This getter and the two after it return null in this class.
     */
    public String getDeveloper() {
        return null;
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return null;
    }
}
