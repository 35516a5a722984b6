/*
 * Finds the bank's notification number for the first notice-deposit record of a request, either by
 * reusing one already on that record or by posting a one-day query and reading the reply.
 * setNotifyID drives the flow: it resets the isFinished flag, has pack build the message, sends it
 * through PostUtil and hands the reply to parse. parse either writes the number back onto the
 * record or records a final state on it. The flag is per-object state that parse sets through
 * setFinished, so the boolean setNotifyID returns reflects only this object's latest query.
 */
package kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.datetime.DateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryNotify {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNotify.class);

    private static QueryNotify instance = null;

    /**
     * Set true only when parse accepts a notification number; setNotifyID returns it as its
     * result.
     */
    private boolean isFinished = false;

    public static QueryNotify getInstance(){
        if (instance == null){
            return new QueryNotify();
        }
        return instance;
    }

    /**
     * Requires at least one record. Returns true with no bank call when the first record already
     * has a notification number and the sub-business type is not cancelNotification; a
     * cancellation always queries the bank again. Otherwise it returns true only if the reply
     * carried status A, B or D. On other statuses the record's state is set and false is returned,
     * and a non-success response code throws.
     */
    public boolean setNotifyID(BankCurAndFixedRequest bankCurAndFixedRequest) {
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        String notii = curAndFixedInfo.getNotifyId();
        // Reset before any query so a true left by an earlier call on the same object cannot leak
        // into this result.
        isFinished = false;
        if (!StringUtils.isEmpty(notii) && !"cancelNotification".equalsIgnoreCase(bankCurAndFixedRequest.getHeader().getSubBizType())) {
            // 已经取到通知编号
            return true;
        } else {
            String reqStr = pack(bankCurAndFixedRequest);
            String rspStr = PostUtil.sendMsg(reqStr);
            parse(bankCurAndFixedRequest, rspStr);
            return isFinished;
        }
    }

    /**
     * Only the first record's fixed account and transaction date go into the query.
     */
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        String bizCode = "QueryNotify";
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.genSequence());
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        JSONObject ntsmaqryx = new JSONObject();
        ntsmaqryx.put("bbknbr", curAndFixedInfo.getFixedAcntBankNo());
        ntsmaqryx.put("accnbr", curAndFixedInfo.getFixedAccNo());
        // Drops the time of day from the transaction date and takes midnight in the system zone; a
        // trade at 15:30 yields its own calendar day. Because bgndat and enddat both take this
        // value, the query covers that single day.
        Date date = Date.from(curAndFixedInfo.getTranDate().toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant());
        ntsmaqryx.put("bgndat", DateUtil.formatDate(date));
        ntsmaqryx.put("enddat", DateUtil.formatDate(date));
        ntsmaqryx.put("infsts", "*");//信息状态A-通知编号已取得 B-银行受理 C-银行取消 D-已入账 E-已支取
        JSONArray array = new JSONArray();
        array.add(ntsmaqryx);
        JSONObject body = new JSONObject();
        body.put("ntsmaqryx", array);
        JSONObject request = JsonUtil.getrequest(head, body);
        // In a unit-test context the body is still built, but an empty string is returned instead
        // of the packed message.
        if (EBContext.getContext().isUnitTest()) {
            return "";
        }
        return MsgPacker.getSendMsg(request, logger, bizCode);
    }

    public void parse(BankCurAndFixedRequest bankCurAndFixedRequest, String rspStr) {
        String receMsg = MsgParser.getReceMsg(rspStr, logger);
        parse(receMsg, bankCurAndFixedRequest);
    }

    /**
     * Only the first ntsmaqryz entry is read and only the first record is updated. An absent or
     * empty array leaves the records and the flag untouched, so setNotifyID returns false. The
     * same list object is set back on the request at the end.
     */
    public void parse(String receMsg, BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> details = bankCurAndFixedRequest.getCafInfos();
        BankResponse response = MsgParser.getResponse(receMsg, logger);
        if (!"SUC0000".equals(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("银行返回异常：%s", "QueryNotify_4", "ebg-aqap-banks-cmb-opa", new Object[0]), response.getResponseMessage()));
        }
        JSONObject request = JSONObject.parseObject(receMsg);
        JSONObject resp = request.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntsmaqryz = body.getJSONArray("ntsmaqryz");
        if (ntsmaqryz != null && !ntsmaqryz.isEmpty()) {
            CurAndFixedInfo curAndFixedInfo = details.get(0);
            JSONObject detail = ntsmaqryz.getJSONObject(0);
            String infseq = detail.getString("infseq");
            String expdat = detail.getString("expdat");
            String infsts = detail.getString("infsts");
            String inftxt = detail.getString("inftxt");
            if (StringUtils.isEmpty(infsts) || StringUtils.isEmpty(infseq)) {
                logger.info("未成功获取通知序号");
                // A missing status or sequence marks every record in the list SUBMITED with a
                // check message, rather than failing them.
                CAFUtil.setState(details, CurAndFixedState.SUBMITED, ResManager.loadKDString("<Check>尚未获取该通知的通知编号</Check>", "QueryNotify_1", "ebg-aqap-banks-cmb-opa", new Object[0]), "", "");
            }else {
                //状态分类： A-通知序号已取得 B-银行受理 C-银行取消 D-已入账 E-已支取
                if ("A".equalsIgnoreCase(infsts) || "B".equalsIgnoreCase(infsts) || "D".equalsIgnoreCase(infsts)) {
                    // A, B and D all count as having a usable number: it is stored on the record,
                    // the flag is set, and no state is written.
                    logger.info("获取通知序号为————————>{}", infseq);
                    curAndFixedInfo.setNotifyId(infseq);
                    setFinished(true);
                } else if ("E".equalsIgnoreCase(infsts)) {
                    // E means the withdrawal is already done, so the record is marked SUCCESS and
                    // the bank's inftxt is passed along; the flag stays false.
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, ResManager.loadKDString("<Check>该笔通知存款已完成支取</Check>", "QueryNotify_2", "ebg-aqap-banks-cmb-opa", new Object[0]), "", inftxt);
                }else if("C".equalsIgnoreCase(infsts)) {
                    // C is recorded as NTS_CANCEL_FINISHED, again keeping inftxt and leaving the
                    // flag false.
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.NTS_CANCEL_FINISHED, ResManager.loadKDString("<Check>该通知已取消</Check>", "QueryNotify_3", "ebg-aqap-banks-cmb-opa", new Object[0]), "", inftxt);
                }
                else {
                    // Any other status is a failure whose message is the bank's inftxt wrapped in
                    // Check tags.
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "<Check>" + inftxt + "</Check>", "", "");
                }
            }
        }
        bankCurAndFixedRequest.setCafInfos(details);
    }

    /**
     * parse is the only caller here that sets the flag true; setNotifyID resets it to false.
     */
    public void setFinished(boolean finished) {
        isFinished = finished;
    }
}
