/*
 * Asks the bank which business modes exist for a given business code by sending a DCLISMOD query,
 * and also pads serial numbers to eight digits. packSearch puts the code into the body under
 * buscod and builds the message. getBusMod sends it, checks the response code and flattens the
 * busmod values of the ntqmdlstz array into one string. Callers can tell the results apart: null
 * for an empty raw reply, an empty string for no modes, one mode as is, or several joined by
 * commas.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BusModUtil {
    public static String packSearch(String code)
            throws EBServiceException {
        // A logger is fetched on each call because the class keeps no static logger field.
        EBGLogger logger = EBGLogger.getInstance().getLogger(BusModUtil.class);
        JSONObject body = new JSONObject();
        body.put("buscod", code);
        String bizCode = "DCLISMOD";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        JSONObject request = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    public static String getBusMod(String code) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(BusModUtil.class);
        String rqstStr = packSearch(code);
        logger.info("业务模式查询发送给银行的最终数据：" + rqstStr);
        String rspStr = PostUtil.sendMsg(rqstStr);
        // An empty raw reply returns null without any parsing, which keeps "no answer" apart from
        // "no modes".
        if (StringUtils.isNotEmpty(rspStr)) {
            rspStr = MsgParser.getReceMsg(rspStr, logger);
            BankResponse response = MsgParser.getResponse(rspStr, logger);
            // The success code is compared here ignoring letter case.
            if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s", "BusModUtil_1", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
            }
            JSONObject request = JSONObject.parseObject(rspStr);
            JSONObject resp = request.getJSONObject("response");
            JSONObject body = resp.getJSONObject("body");
            JSONArray array = body.getJSONArray("ntqmdlstz");
            // A missing or empty ntqmdlstz array returns an empty string rather than null.
            if (array != null && array.size() != 0) {
                if (array != null && array.size() == 1) {
                    JSONObject object = (JSONObject) array.get(0);
                    return object.getString("busmod");
                } else {
                    // Several entries are joined with commas and no trailing comma; records with
                    // busmod X and Y give "X,Y", which callers treat as "more than one mode".
                    StringBuilder result = new StringBuilder();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        result.append(object.getString("busmod"));
                        if (i < array.size() - 1) {
                            result.append(',');
                        }
                    }
                    return result.toString();
                }
            } else {
                return "";
            }
        } else {
            return null;
        }
    }

    /**
     * Left-pads to eight characters; "7" becomes "00000007", and eight or more characters, or an
     * empty string, come back unchanged.
     */
    public static String getSerialNo(String no) {
        if (no.length() == 1) {
            return "0000000" + no;
        } else if (no.length() == 2) {
            return "000000" + no;
        } else if (no.length() == 3) {
            return "00000" + no;
        } else if (no.length() == 4) {
            return "0000" + no;
        } else if (no.length() == 5) {
            return "000" + no;
        } else if (no.length() == 6) {
            return "00" + no;
        } else if (no.length() == 7) {
            return "0" + no;
        } else {
            return no;
        }
    }
}
