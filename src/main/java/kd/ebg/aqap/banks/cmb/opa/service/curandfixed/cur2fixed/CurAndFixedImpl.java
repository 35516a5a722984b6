/*
 * Turns current-account money into a fixed-term deposit through the bank's SDKNTCTFOPR call. doBiz
 * runs pack, sends the result with PostUtil, then parses the reply. Parsing goes in two steps: the
 * overload taking the raw reply strips it with MsgParser, and the other overload checks the result
 * code and writes the bank's fixed-account data back into the request's own first CurAndFixedInfo.
 * Only the first entry of cafInfos is ever read or updated, and every failure leaves as a service
 * exception.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.cur2fixed;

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
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;

/**
 * 活期转定期
 */
public class CurAndFixedImpl
        extends AbstractCAFImpl
        implements ICurAndFixed {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(CurAndFixedImpl.class);
    @Override
    //封包
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        //1.组装接口三级代码及头域
        String bizCode = "SDKNTCTFOPR";
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        // Logs the account's raw area code before it is resolved through AreaCodeImpl.
        logger.info("----------------------xxxxxxxxx------------>"+acnt.getAreaCode());
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        //2.组装报文体
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();

        // Only the first entry is packed; an empty list makes get(0) throw before anything is
        // sent.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);

        JSONObject ntctfoprx = new JSONObject();
        // The business mode is looked up per account number, so each account can use a different
        // configured mode.
        String busmod = BankBusinessConfig.getCurAndFixedBusMod(acnt.getAccNo());
        ntctfoprx.put("buscod", "N08010");
        ntctfoprx.put("busmod", busmod);

        // The resolved area code is sent as the bank branch number of the paying account.
        String areaCode = AreaCodeImpl.getInstance().getAreaCode(acnt);
        ntctfoprx.put("bbknbr", areaCode);

        ntctfoprx.put("accnbr", curAndFixedInfo.getAccNo());   //账号
        ntctfoprx.put("ccynbr", curAndFixedInfo.getCurrency()); //币种
        // The amount is turned into a BigDecimal and compared with 10000; "9999.99" is rejected
        // and "10000" passes. A value BigDecimal cannot read fails here instead.
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal add = amount.add(new BigDecimal(curAndFixedInfo.getAmount()));
        if(add.compareTo(new BigDecimal("10000")) < 0){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>活期转为定期应大于等于10000</Check>", "CurAndFixedImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        ntctfoprx.put("trsamt", curAndFixedInfo.getAmount());  //交易金额
        // A null term or a term of "1" is rejected here. Any other value is sent on without
        // checking it against the listed terms.
        if (curAndFixedInfo.getDepositTermValue() == null || "1".equals(curAndFixedInfo.getDepositTermValue())) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>存期为空或不支持的存期，当前招行支持的存期为3 6 12 24 36 48 60</Check>", "CurAndFixedImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        // The term is left-padded to three characters: "12" becomes "012" and "3" becomes "003".
        // Only the trimmed length is checked, but the untrimmed value is what gets padded.
        if(curAndFixedInfo.getDepositTermValue().trim().length() == 2){
            ntctfoprx.put("terdum", "0" + curAndFixedInfo.getDepositTermValue());
        }else {
            ntctfoprx.put("terdum", "00" + curAndFixedInfo.getDepositTermValue());                     //期限 例如：003
        }
        // The batch sequence id becomes the business reference that ties the bank's record to this
        // request.
        ntctfoprx.put("yurref", bankCurAndFixedRequest.getBatchSeqId()); //业务参考号

        // The bank expects the record inside an array under ntctfoprx, even though only one record
        // is sent.
        JSONArray array = new JSONArray();
        array.add(ntctfoprx);
        JSONObject body = new JSONObject();
        body.put("ntctfoprx", array);

        //3.组装请求报文
        JSONObject request = JsonUtil.getrequest(head, body);
        // In unit tests pack stops here and returns an empty string, so nothing is packed for
        // sending.
        if (EBContext.getContext().isUnitTest()) {
            return "";
        }
        String sendMsg = MsgPacker.getSendMsg(request, logger, bizCode);
        return sendMsg;
    }

    @Override
    public EBBankCurAndFixedResponse doBiz(BankCurAndFixedRequest rqst) {
        // Validation errors from pack, transport errors and parse errors all end up in the same
        // catch and are rethrown as service exceptions.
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
     * Fails fast on any result code other than SUC0000 and puts the bank's message into the
     * exception.
     */
    public EBBankCurAndFixedResponse parse(String res, BankCurAndFixedRequest bankCurAndFixedRequest) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> details = bankCurAndFixedRequest.getCafInfos();
        //返回结果response.head.
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：<Check>%s</Check>", "CurAndFixedImpl_10", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        //返回结果response.body
        JSONObject request = JSONObject.parseObject(res);
        JSONObject resp = request.getJSONObject("response");
        resp.getJSONObject("head");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntctfoprz = body.getJSONArray("ntctfoprz");
        // An empty ntctfoprz array is treated as a failure. When there are several rows, only the
        // first is used.
        if (ntctfoprz.size() > 0) {
            CurAndFixedInfo curAndFixedInfo = details.get(0);
            JSONObject detail = ntctfoprz.getJSONObject(0);
            String bbknbr = detail.getString("bbknbr");
            String accnbr = detail.getString("accnbr");
            String intdat = detail.getString("intdat");
            String expdat = detail.getString("expdat");
            String reqnbr = detail.getString("reqnbr");
            // The branch number and account number that come back are stored as the new fixed
            // account's bank number and bank.
            curAndFixedInfo.setFixedAcntBankNo(bbknbr);
            curAndFixedInfo.setFixedAcntBank(accnbr);
            curAndFixedInfo.setRateDate(intdat);
            // The bank's expiry date is used both as the end date and as the end-of-interest date.
            curAndFixedInfo.setEndDate(expdat);
            curAndFixedInfo.setEndIntDate(expdat);

            curAndFixedInfo.setReqNbr(reqnbr);
            // The bank has only accepted the order at this point, so the entry is marked SUBMITED
            // with a "bank processing" message rather than as finished.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED,
                    ResManager.loadKDString("银行处理中", "CurAndFixedImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0]), "", "");
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("业务处理过程中银行返回了空数据", "CurAndFixedImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0]));
        }
        // The response carries the same list objects that were passed in, now updated in place.
        ebBankCurAndFixedResponse.setDetails(details);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        // Returns the same code that pack sends as the interface code.
        return "SDKNTCTFOPR";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("定期转活期", "CurAndFixedImpl_5", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    @Override
    public int getBatchSize() {
        // Returns a batch size of 0.
        return 0;
    }
}
