/*
 * Polls the final outcome of reconciliation feedback that BalanceReconciliationImpl has already
 * submitted. The detail must carry the reqnbr that the feedback parse stored with setSys, and pack
 * refuses to build a request without it. doBiz chains pack, PostUtil.sendMsg and parse and
 * rethrows any exception as a service exception. parse maps the bank's status code onto the
 * detail's reconciliation state and returns the same detail.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractQueryBalanceReconciliationImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryBalanceReconciliationImpl extends AbstractQueryBalanceReconciliationImpl implements IQueryBalanceReconciliation {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBalanceReconciliationImpl.class);

    @Override
    public EBBankQueryBalanceReconciliationResponse doBiz(BankQueryBalanceReconciliationRequest request) {
        try {
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * The query covers a single month: the detail's month goes into both yermth and endmth,
     * together with the account and the stored reqnbr.
     */
    public String pack(BankQueryBalanceReconciliationRequest request) {
        BalanceReconciliationDetail detail = request.getDetail();
        JSONObject body = new JSONObject();
        JSONArray ntnstqryx = new JSONArray();

        JSONObject ntnstqryx1 = new JSONObject();
        ntnstqryx.add(ntnstqryx1);
        // 反馈余额对账应答出来的reqnbr
        String reqnbr = detail.getSys("reqnbr");
        // An empty reqnbr throws before anything is sent, so a detail whose feedback reply gave no
        // reqnbr cannot be polled.
        if (StringUtils.isEmpty(reqnbr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("同步余额对账结果失败，反馈余额对账时未获取到流程实例号字段reqnbr","QueryBalanceReconciliationImpl_3",
                    "ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        ntnstqryx1.put("reqnbr", reqnbr);//流程实例号
        ntnstqryx1.put("eacnbr", detail.getAccNo());//账号（约定唯一标识一个机构/一个系统/一个用户）
        ntnstqryx1.put("yermth", detail.getMonth());//开始年月（格式：yyyymm）
        ntnstqryx1.put("endmth", detail.getMonth());//结束年月（格式：yyyymm）
        ntnstqryx1.put("cntflg", "");//查询标识(详见业务要素)
        body.put("ntnstqryx",ntnstqryx);
        String bizCode = getBizCode();
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(req, logger, bizCode);
    }

    /**
     * Checks the reply code against SUC0000 first, and a null code also fails. It then reads only
     * the first ntnstqryz entry. A missing or empty array throws instead of leaving the detail's
     * state as it was.
     */
    public EBBankQueryBalanceReconciliationResponse parse(BankQueryBalanceReconciliationRequest request, String rspStr) {

        BalanceReconciliationDetail detail = request.getDetail();
        //把外部报文的外壳去掉
        String res = MsgParser.getReceMsg(rspStr, logger);
        //判断银行返回状态
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s","QueryBalanceReconciliationImpl_0",
                    "ebg-aqap-banks-cmb-opa",new Object[0]), response.getResponseMessage()));
        }
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntnstqryz = body.getJSONArray("ntnstqryz");
        if (ntnstqryz == null || ntnstqryz.size() == 0) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回ntoprrtnz对象为空","QueryBalanceReconciliationImpl_1",
                    "ebg-aqap-banks-cmb-opa",new Object[0]));
        }
        JSONObject jsonObject = ntnstqryz.getJSONObject(0);
        // stscod 5 maps to SUCCESS, 1 or 3 to SUBMITED, and anything else, including a missing
        // code, to UNKNOWN. In every case stscod itself becomes the state code. errtxt is passed
        // along only for UNKNOWN, so SUCCESS and SUBMITED carry an empty message.
        String reqSts = jsonObject.getString("stscod");
        String errtxt = jsonObject.getString("errtxt");
        // 5为成功，1、3为已提交，其余为未知
        if ("5".equalsIgnoreCase(reqSts)) {
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.SUCCESS, reqSts, "");
        } else if ("1".equalsIgnoreCase(reqSts) || "3".equalsIgnoreCase(reqSts)) {
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.SUBMITED, reqSts, "");
        } else {
            ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.UNKNOWN, reqSts, errtxt);
        }
        return new EBBankQueryBalanceReconciliationResponse(detail);
    }

    public String getDeveloper() {
        return "ht";
    }

    public String getBizCode() {
        return "NTNSTQRY2";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("同步余额对账结果","QueryBalanceReconciliationImpl_2",
                "ebg-aqap-banks-cmb-opa",new Object[0]);
    }

    /**
     * Accepts every request regardless of its contents.
     */
    @Override
    public boolean match(BankQueryBalanceReconciliationRequest request) {
        return true;
    }

}
