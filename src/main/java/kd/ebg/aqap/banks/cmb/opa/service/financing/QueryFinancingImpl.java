/*
 * Looks up the bank's status for one submitted financing transaction by paging through a one-day
 * query and copying the matching record's status, amount and area code onto the request's first
 * info. doBiz loops pack, send and parse until parse sets the last-page flag. That flag is
 * instance state shared between doBiz and parse. The continuation key for the next page goes from
 * parse to pack through the request-context running parameter "ctnkey". Paging stops when the bank
 * returns no continuation key or when the matching record is found.
 */
package kd.ebg.aqap.banks.cmb.opa.service.financing;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.financing.atomic.AbstractFinancingImpl;
import kd.ebg.aqap.business.financing.atomic.IQueryBuyFinancing;
import kd.ebg.aqap.business.financing.atomic.IQueryRedeemFinancing;
import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.aqap.business.financing.util.FinancingUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * Implements both the buy and redeem query interfaces, so both kinds of query use this same lookup
 * and state mapping.
 */
public class QueryFinancingImpl extends AbstractFinancingImpl implements IQueryBuyFinancing, IQueryRedeemFinancing {
    /**
     * Passed to MsgPacker and MsgParser so that their logging is attributed to this class.
     */
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryFinancingImpl.class);

    @Override
    public EBBankFinancingResponse doBiz(BankFinancingRequest request) {
        // The flag persists on the instance, so a true value left over from an earlier call would
        // skip the loop and return an empty response.
        setLastPage(false);
        EBBankFinancingResponse response = new EBBankFinancingResponse();

        // Each iteration replaces response, so the method returns what the final page's parse
        // produced. Any failure in pack, send or parse is wrapped as a service exception and ends
        // the loop.
        while (!isLastPage()) {
            try {
                String rqstStr = this.pack(request);
                String rspStr = PostUtil.sendMsg(rqstStr);
                response = this.parse(request, rspStr);
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(e);
            }
        }
        return response;
    }

    public String pack(BankFinancingRequest bankFinancingRequest) {
        // Only the first info is queried. The request must hold at least one info whose submit
        // success time is set, or this step throws.
        FinancingInfo info = bankFinancingRequest.getInfos().get(0);
        JSONObject body = new JSONObject();
        JSONObject ntwauqdix = new JSONObject();
        // Begin and end are both the submit date as yyyyMMdd, so a submission at any hour of a day
        // queries only that single day.
        ntwauqdix.put("bgndat", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        ntwauqdix.put("enddat", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        // Empty amount bounds leave the amount range unfiltered.
        ntwauqdix.put("minamt", "");
        ntwauqdix.put("maxamt", "");
        // Holds the key that parse stored from the previous page. When it is absent an empty
        // string is sent, asking for the results from their start.
        String ctnkey = RequestContextUtils.getRunningParam("ctnkey");
        ntwauqdix.put("ctnkey", StringUtils.isEmpty(ctnkey) ? "" : ctnkey);
        body.put("ntwauqdix", ntwauqdix);

        String bizCode = getBizCode();
        // A new sequence is generated for every page request, so each page is sent with its own
        // head.
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);

        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    public EBBankFinancingResponse parse(BankFinancingRequest bankFinancingRequest, String rspStr) {
        // Unwraps the raw reply before the structured parse below reads the response code and
        // body.
        String respStr = MsgParser.getReceMsg(rspStr, logger);
        return parse(respStr, bankFinancingRequest);
    }

    public EBBankFinancingResponse parse(String respStr, BankFinancingRequest bankFinancingRequest) {

        EBBankFinancingResponse result = new EBBankFinancingResponse();
        BankResponse response = MsgParser.getResponse(respStr, logger);
        // Any code other than SUC0000 aborts the whole query, with the bank's message formatted
        // into resource QueryFinancingImpl_13.
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("\u94f6\u884c\u8fd4\u56de\u5f02\u5e38\uff1a%s", "QueryFinancingImpl_13", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(respStr);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONObject ntwauqdix = body.getJSONObject("ntwauqdix");
        // A missing block or empty key marks this as the final page. Otherwise the key is saved
        // for the next pack call.
        if (ntwauqdix == null || StringUtils.isEmpty(ntwauqdix.getString("ctnkey"))) {
            setLastPage(true);
        } else {
            setLastPage(false);
            RequestContextUtils.setRunningParam("ctnkey", ntwauqdix.getString("ctnkey"));
        }

        JSONArray array = body.getJSONArray("ntwauqdiz");
        List<FinancingInfo> infos = bankFinancingRequest.getInfos();
        FinancingInfo info = infos.get(0);
        // With no records, the infos come back unchanged, and the paging flag set above decides
        // whether doBiz fetches another page.
        if (array == null || array.size() <= 0) {
            result.setInfos(infos);
            return result;
        }
        for (int i = 0; i < array.size(); i++) {

            JSONObject jsonObject = array.getJSONObject(i);
            String yurref = jsonObject.getString("yurref");
            // Records are matched case-insensitively on the bank sequence id against yurref. The
            // first match decides the result.
            if (info.getBankFinancingSeqId().equalsIgnoreCase(yurref)) {
                String accno = jsonObject.getString("eacnbr");
                // If the reference matches but the account differs, the query fails instead of
                // applying another account's status.
                if (!info.getAccNo().equalsIgnoreCase(accno)) {
                    logger.error("\u4e1a\u52a1\u53c2\u8003\u53f7{}\u548c\u8d26\u53f7{}\u4e0d\u5339\u914d", yurref, info.getAccNo());
                    throw EBExceiptionUtil.serviceException(ResManager.loadKDString("\u4e1a\u52a1\u53c2\u8003\u53f7\u548c\u8d26\u53f7\u4e0d\u5339\u914d", "QueryFinancingImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
                }
                // Once the record is found, paging stops even if the bank offered a continuation
                // key.
                setLastPage(true);
                // The local names do not follow the fields: reqnbr is what gets passed as the last
                // setState argument.
                String rtnNar = jsonObject.getString("reqnbr");
                String acttyp = jsonObject.getString("buscod");
                String accinr = jsonObject.getString("rqscod");
                String bnknbr = jsonObject.getString("ripcod");
                String ccynbr = jsonObject.getString("ccynbr");
                String bbknbr = jsonObject.getString("bbknbr");
                String trsamt = jsonObject.getString("trsamt");
                String reqSts = jsonObject.getString("reqsts");
                String rtnFlg = jsonObject.getString("rtnflg");
                String trsdat = jsonObject.getString("oprdat");
                // The amount is stored as the bank's string, and the area code comes from bbknbr.
                info.setBackAmount(trsamt);
                info.setAreaCode(bbknbr);
                boolean isSuccess = false;

                // BAC and BNK are compared ignoring case, while the other in-progress codes below
                // must match exactly. All of them keep the state SUBMITED.
                if ("BAC".equalsIgnoreCase(reqSts) || "BNK".equalsIgnoreCase(reqSts)) {
                    FinancingUtil.setState(info, FinancingState.SUBMITED, ResManager.loadKDString("\u94f6\u884c\u5df2\u53d7\u7406", "QueryFinancingImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                } else if ("AUT".equals(reqSts)) {
                    FinancingUtil.setState(info, FinancingState.SUBMITED, ResManager.loadKDString("\u7b49\u5f85\u5ba1\u6279", "QueryFinancingImpl_3", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                } else if ("ACK".equals(reqSts)) {
                    FinancingUtil.setState(info, FinancingState.SUBMITED, ResManager.loadKDString("\u7b49\u5f85\u786e\u8ba4", "QueryFinancingImpl_4", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                } else if ("BCF".equals(reqSts) || "WUF".equals(reqSts) || "APD".equals(reqSts)
                    || "WCF".equals(reqSts) || "APW".equals(reqSts)) {
                    FinancingUtil.setState(info, FinancingState.SUBMITED, "", rtnFlg, rtnNar);

                } else if ("FIN".equalsIgnoreCase(reqSts)) {
                    if ("F".equalsIgnoreCase(rtnFlg)) {
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("\u4ea4\u6613\u5931\u8d25", "QueryFinancingImpl_5", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                    } else if ("S".equalsIgnoreCase(rtnFlg)) {
                        isSuccess = true;
                        FinancingUtil.setState(info, FinancingState.SUCCESS, ResManager.loadKDString("\u4ea4\u6613\u6210\u529f", "QueryFinancingImpl_6", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                    } else if ("B".equalsIgnoreCase(rtnFlg)) {
                        isSuccess = true;
                        FinancingUtil.setState(info, FinancingState.SUCCESS, ResManager.loadKDString("\u9000\u7968", "QueryFinancingImpl_7", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                    } else if ("R".equalsIgnoreCase(rtnFlg)) {
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("\u4ea4\u6613\u5931\u8d25,\u4f01\u4e1a\u5ba1\u6279\u5426\u51b3", "QueryFinancingImpl_8", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                    } else if ("C".equalsIgnoreCase(rtnFlg)) {
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("\u4ea4\u6613\u5931\u8d25,\u4f01\u4e1a\u64a4\u9500", "QueryFinancingImpl_9", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                    } else if ("D".equalsIgnoreCase(rtnFlg)) {
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("\u4ea4\u6613\u5931\u8d25,\u4f01\u4e1a\u8fc7\u671f\u4e0d\u5ba1\u6279", "QueryFinancingImpl_10", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                    } else if ("X".equalsIgnoreCase(rtnFlg) || "M".equalsIgnoreCase(rtnFlg)
                        || "V".equalsIgnoreCase(rtnFlg) || "L".equalsIgnoreCase(rtnFlg) || "J".equalsIgnoreCase(rtnFlg)) {
                        FinancingUtil.setState(info, FinancingState.FAIL, ResManager.loadKDString("\u4ea4\u6613\u5931\u8d25", "QueryFinancingImpl_5", "ebg-aqap-banks-cmb-opa", new Object[0]), rtnFlg, rtnNar);
                    } else if ("H".equalsIgnoreCase(rtnFlg)||"E".equalsIgnoreCase(rtnFlg)||"N".equalsIgnoreCase(rtnFlg)){
                        FinancingUtil.setState(info, FinancingState.SUBMITED,"", rtnFlg, rtnNar);
                    }else {
                        // For an unrecognised flag, the response code and message (for example
                        // SUC0000) are recorded in place of rtnflg and reqnbr.
                        FinancingUtil.setState(info, FinancingState.UNKNOWN, ResManager.loadKDString("\u4ea4\u6613\u72b6\u6001\u672a\u77e5", "QueryFinancingImpl_11", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
                    }
                } else {
                    // A reqsts outside the listed codes, including a lowercase form of an
                    // exactly-compared one such as "aut", ends as UNKNOWN.
                    FinancingUtil.setState(info, FinancingState.UNKNOWN, ResManager.loadKDString("\u4ea4\u6613\u72b6\u6001\u672a\u77e5", "QueryFinancingImpl_11", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseCode(), response.getResponseMessage());
                }

                result.setInfos(infos);
                return result;
            }
        }
        // No record on this page matched. The infos come back unchanged, and if a continuation key
        // was saved, doBiz requests the next page.
        result.setInfos(infos);
        return result;
    }

    public String getDeveloper() {
        return "ht";
    }

    public String getBizCode() {
        // This code goes both into the request head and to MsgPacker.
        return "NTQRYQDI";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("\u4ea4\u6613\u7efc\u5408\u67e5\u8be2\u63a5\u53e3\u4ee5\u53ca\u5f53\u524d\u6301\u4ed3\u4fe1\u606f\u67e5\u8be2\u63a5\u53e3", "QueryFinancingImpl_12", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    @Override
    public boolean match(BankFinancingRequest request) {
        return true;
    }
}
