/*
 * Turns fixed-term deposit money back into a current account through the bank's NTFTCOPR call.
 * doBiz runs pack, posts the message with PostUtil and parses the reply. Parsing goes in two
 * steps: the first unwraps the raw reply, and the second checks the result code and copies the
 * term, dates, balance, interest and tax from the first reply row into the request's first
 * CurAndFixedInfo. Only the first entry is handled, and every failure is rethrown as a service
 * exception.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.fixed2cur;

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

/**
 * 定期转活期
 */
public class CurAndFixedImpl
        extends AbstractCAFImpl
        implements ICurAndFixed {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedImpl.class);
    @Override
    //封包
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        //1.组装接口三级代码及头域
        String bizCode = "NTFTCOPR";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        //2.组装报文体
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        JSONObject ntftcoprx = new JSONObject();
        // Only the first CurAndFixedInfo is used; an empty list throws before the request is
        // built.
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);

        String busmod = BankBusinessConfig.getCurAndFixedBusMod(acnt.getAccNo());
        ntftcoprx.put("buscod", "N08010");
        ntftcoprx.put("busmod", busmod);

        String areaCode = AreaCodeImpl.getInstance().getAreaCode(acnt);
        ntftcoprx.put("bbknbr", areaCode);

        ntftcoprx.put("accnbr", curAndFixedInfo.getAccNo());
        // The fixed account is sent with the same branch number as the current account, taken from
        // that account's area code.
        ntftcoprx.put("fixbbk", areaCode);
        ntftcoprx.put("fixacc", curAndFixedInfo.getFixedAccNo());
        ntftcoprx.put("ccynbr", curAndFixedInfo.getCurrency());
        // The amount must be at least 10000: "10000.00" passes and "5000" is rejected before
        // anything is sent.
        BigDecimal amount = BigDecimal.ZERO;
        amount = amount.add(new BigDecimal(curAndFixedInfo.getAmount()));
        if(amount.compareTo(new BigDecimal("10000")) < 0){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>定期存款转为活期状态应大于等于10000</Check>", "CurAndFixedImpl_6", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }

        ntftcoprx.put("trsamt", curAndFixedInfo.getAmount());  //交易金额

        ntftcoprx.put("yurref", bankCurAndFixedRequest.getBatchSeqId()); //业务参考号

        JSONArray array = new JSONArray();
        array.add(ntftcoprx);
        JSONObject body = new JSONObject();
        body.put("ntftcoprx", array);

        //3.组装请求报文
        JSONObject request = JsonUtil.getrequest(head, body);
        // The whole request is logged before the unit-test check, so it also shows up in test
        // runs.
        logger.info("即将发送的报文>>>>>>>>>>>>>>>>>>>{}", request.toJSONString());
        // In unit tests an empty string is returned and no packed message is produced.
        if (EBContext.getContext().isUnitTest()) {
            return "";
        }
        String sendMsg = MsgPacker.getSendMsg(request, logger, bizCode);

        return sendMsg;
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest rqst) {
        // Validation, transport and parsing errors are all wrapped the same way, so callers only
        // ever get service exceptions.
        try{
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        }catch(Exception e){
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspStr) {
        String res = MsgParser.getReceMsg(
                rspStr, logger);
        return parse(res, bankCurAndFixedRequest);
    }

    /**
     * Any result code other than SUC0000 makes this throw with the bank's message. On success the
     * first row of ntftcoprz fills in the request's first entry.
     */
    public EBBankCurAndFixedResponse parse(String res, BankCurAndFixedRequest bankCurAndFixedRequest) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();

        //返回结果response.head.
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "CurAndFixedImpl_11", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        //返回结果response.body
        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        // The variable is named ntctfoprz, but it reads the ntftcoprz array.
        JSONArray ntctfoprz = body.getJSONArray("ntftcoprz");
        List<CurAndFixedInfo> details = bankCurAndFixedRequest.getCafInfos();
        // An empty result array is treated as a failure, and only the first row is read.
        if (ntctfoprz.size() > 0) {
            CurAndFixedInfo curAndFixedInfo = details.get(0);
            JSONObject detail = ntctfoprz.getJSONObject(0);
            String terdum = detail.getString("terdum");
            String intdat = detail.getString("intdat");
            String expdat = detail.getString("expdat");
            String eindat = detail.getString("eindat");

            String actbal = detail.getString("actbal");

            // The amount, fee currency, fee amount and rsv50z fields are read but never used.
            detail.getString("trsamt");
            String intamt = detail.getString("intamt");
            String taxamt = detail.getString("taxamt");
            detail.getString("feeccy");
            detail.getString("feeamt");
            String reqnbr = detail.getString("reqnbr");
            detail.getString("rsv50z");

            // The term the bank reports replaces whatever term the request held.
            curAndFixedInfo.setDepositTermValue(terdum);
            curAndFixedInfo.setRateDate(intdat);
            curAndFixedInfo.setEndDate(expdat);
            curAndFixedInfo.setEndIntDate(eindat);

            // The reported balance, interest and tax are stored as strings just as they came back;
            // no state is set on the entry here.
            curAndFixedInfo.setAccBal(actbal);
            curAndFixedInfo.setFixActInt(intamt);
            curAndFixedInfo.setFixTaxInt(taxamt);

            curAndFixedInfo.setReqNbr(reqnbr);
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务处理过程中银行返回了空数据", "CurAndFixedImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        // The response holds the request's own list, updated in place.
        ebBankCurAndFixedResponse.setDetails(details);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        // Returns null for the developer.
        return null;
    }

    @Override
    public String getBizCode() {
        // Returns null for the business code.
        return null;
    }

    @Override
    public String getBizDesc() {
        // Returns null for the business description.
        return null;
    }

    @Override
    public int getBatchSize() {
        // Returns a batch size of 0.
        return 0;
    }
}
