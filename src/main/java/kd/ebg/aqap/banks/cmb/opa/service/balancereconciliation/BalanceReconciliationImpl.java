/*
 * Submits reconciliation feedback for one statement line and records the bank's first reply. doBiz
 * builds the request with pack, posts it through PostUtil and reads the reply with parse. Any
 * exception along the way, including those parse throws, is rethrown as a service exception. pack
 * reads the statement number and the bchnbr, barseq, actseq and accnbr biz values that
 * BalanceStatementImpl stores on each detail, so a detail must come from that query first. parse
 * stores the bank's reqnbr on the detail with setSys, and QueryBalanceReconciliationImpl needs
 * that value later to poll the final result.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.BankBusinessConfig;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceReconciliationImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;

public class BalanceReconciliationImpl extends AbstractBalanceReconciliationImpl implements IBalanceReconciliation {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceReconciliationImpl.class);

    @Override
    public EBBankBalanceReconciliationResponse doBiz(BankBalanceReconciliationRequest request) {
        try {
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Builds a body with two one-element arrays. ntoprmodx carries the business mode configured
     * for the detail's account, and ntnstoprx carries the single statement line being confirmed.
     * The head uses biz code NTNSTOPR with a fresh 18-digit sequence, and MsgPacker wraps the
     * whole request together with the logger.
     */
    public String pack(BankBalanceReconciliationRequest request) {
        BalanceReconciliationDetail detail = request.getDetail();
        JSONArray ntoprmodx = new JSONArray();

        JSONObject ntoprmodx1 = new JSONObject();
        ntoprmodx1.put("busmod", BankBusinessConfig.getBalanceReconciliationBusMod(request.getDetail().getAccNo()));
        ntoprmodx.add(ntoprmodx1);

        JSONArray ntnstoprx = new JSONArray();

        JSONObject ntnstoprx1 = new JSONObject();
        ntnstoprx.add(ntnstoprx1);
        ntnstoprx1.put("sqrnbr", Sequence.gen8Sequence());//用来标识业务的编号
        ntnstoprx1.put("bchnbr", detail.getBiz("bchnbr"));//账单批次号(查询得到)和请求报文成对使用，处理银行账单一笔请求只需要录入一个，为边界赋值“*”,处理银行账单多笔请求的,在收到对应多笔账单查询的应答报文时把bchnbr回传
        ntnstoprx1.put("barcod", detail.getStatementNo());//销账唯一编识
        ntnstoprx1.put("barseq", detail.getBiz("barseq"));//交易序号
        ntnstoprx1.put("eacnbr", detail.getAccNo());//客户账号(16位)
        ntnstoprx1.put("actseq", detail.getBiz("actseq"));//招行账号序号
        ntnstoprx1.put("accnbr", detail.getBiz("accnbr"));//招行内部账号（25位）
        ntnstoprx1.put("yermth", detail.getMonth());//账户年月
        ntnstoprx1.put("balflg", detail.getCheckStatus());//销账标识
        // yurref comes from its own gen18Sequence call, separate from the call that feeds the head
        // below, so the two serials are drawn independently.
        ntnstoprx1.put("yurref", Sequence.gen18Sequence());//银企唯一标识
        // adjcas is always sent as the fixed string shown, and telnbr and logtxt are always sent
        // empty, so no adjustment amount, phone number or memo comes from the detail.
        ntnstoprx1.put("adjcas", "00000");//调整账号金额(15位)
        ntnstoprx1.put("telnbr", "");//电话号码
        ntnstoprx1.put("logtxt", "");//摘要信息

        JSONObject body = new JSONObject();
        body.put("ntoprmodx", ntoprmodx);
        body.put("ntnstoprx", ntnstoprx);
        String bizCode = getBizCode();
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(req, logger, bizCode);
    }

    /**
     * Fails fast when the reply code is not SUC0000. Because the constant sits on the left of
     * equalsIgnoreCase, a null code also fails instead of throwing a NullPointerException. Only
     * the first entry of ntoprrtnz is read, which matches the single line that pack sends.
     */
    public EBBankBalanceReconciliationResponse parse(BankBalanceReconciliationRequest bankBalanceReconciliationRequest, String rspStr) {
        BalanceReconciliationDetail detail = bankBalanceReconciliationRequest.getDetail();
        //把外部报文的外壳去掉
        String res = MsgParser.getReceMsg(rspStr, logger);
        //判断银行返回状态
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s","BalanceReconciliationImpl_0",
                    "ebg-aqap-banks-cmb-opa",new Object[0]), response.getResponseMessage()));
        }
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntoprrtnz = body.getJSONArray("ntoprrtnz");
        if (ntoprrtnz == null || ntoprrtnz.size() == 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回ntoprrtnz对象为空","BalanceReconciliationImpl_1",
                    "ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        JSONObject jsonObject = ntoprrtnz.getJSONObject(0);
        String reqSts = jsonObject.getString("reqsts");
        String rtnFlg = jsonObject.getString("rtnflg");
        // reqnbr is stored before the state is decided, so it is kept on the detail even when the
        // line ends as FAIL.
        detail.setSys("reqnbr", jsonObject.getString("reqnbr"));
        // Only reqsts FIN together with rtnflg F counts as a final failure, and that case carries
        // the bank's errcod and errtxt. Any other combination is treated as submitted and keeps
        // the response code and message for a later result query. For example, reqsts FIN with
        // rtnflg S, or any reqsts other than FIN, lands in the else branch.
        if ("FIN".equalsIgnoreCase(reqSts) && "F".equalsIgnoreCase(rtnFlg)) {
            String errCod = jsonObject.getString("errcod");
            String errTxt = jsonObject.getString("errtxt");
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.FAIL, errCod, errTxt);
        } else {
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.SUBMITED, response.getResponseCode(), response.getResponseMessage());
        }
        return new EBBankBalanceReconciliationResponse(detail);

    }

    public String getDeveloper() {
        return "ht";
    }

    public String getBizCode() {
        return "NTNSTOPR";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("反馈余额对账","BalanceReconciliationImpl_2",
                "ebg-aqap-banks-cmb-opa",new Object[0]);
    }

    /**
     * Accepts every request regardless of its contents.
     */
    @Override
    public boolean match(BankBalanceReconciliationRequest request) {
        return true;
    }

}
