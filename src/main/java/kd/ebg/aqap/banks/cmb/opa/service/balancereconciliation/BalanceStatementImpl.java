/*
 * Queries statement balances for one account over a range of months and turns each returned line
 * into a BalanceReconciliationDetail. doBiz chains pack, PostUtil.sendMsg and parse, and rethrows
 * any failure as a service exception. Each detail keeps the statement number and the bchnbr,
 * barseq, actseq and accnbr values in its biz map. BalanceReconciliationImpl reads those same keys
 * back when it submits feedback for a line, so this query must run before feedback is sent.
 */
package kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.JsonUtil;
import kd.ebg.aqap.banks.cmb.opa.util.MsgPacker;
import kd.ebg.aqap.banks.cmb.opa.util.MsgParser;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.balancereconciliation.atomic.AbstractBalanceStatementImpl;
import kd.ebg.aqap.business.balancereconciliation.atomic.IBalanceStatement;
import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.Sequence;

public class BalanceStatementImpl extends AbstractBalanceStatementImpl implements IBalanceStatement {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceStatementImpl.class);

    /**
     * Fixed at 12. The value is reported to the abstract base and is not used anywhere in this
     * class.
     */
    public int getMonthSpan() {
        return 12;
    }

    @Override
    public EBBankBalanceStatementResponse doBiz(BankBalanceStatementRequest rqst) {
        try {
            String rqstStr = pack(rqst);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(rqst, rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    /**
     * Sends one ntnstqryx entry holding the account and the start and end months from the request.
     * busmod and cntflg are sent empty.
     */
    public String pack(BankBalanceStatementRequest request) {
        JSONObject body = new JSONObject();
        JSONArray ntnstqryx = new JSONArray();

        JSONObject ntnstqryx1 = new JSONObject();
        ntnstqryx1.put("eacnbr", request.getAccNo());//账号（约定唯一标识一个机构/一个系统/一个用户）
        ntnstqryx1.put("busmod", "");//集团业务模块编号
        ntnstqryx1.put("yermth", request.getStartMonth());//开始年月（格式：yyyymm）
        ntnstqryx1.put("endmth", request.getEndMonth());//结束年月（格式：yyyymm）
        ntnstqryx1.put("cntflg", "");//查询标识(详见业务要素)
        ntnstqryx.add(ntnstqryx1);

        body.put("ntnstqryx",ntnstqryx);

        String bizCode = getBizCode();
        JSONObject head = JsonUtil.getHead(bizCode, Sequence.gen18Sequence());
        JSONObject req = JsonUtil.getrequest(head, body);
        return MsgPacker.getSendMsg(req, logger, bizCode);
    }

    /**
     * Rejects a reply whose code is not SUC0000. It then checks that the account echoed in the
     * first ntnstqryx entry equals the requested account; a null echoed account also fails this
     * check. An absent or empty ntnstqryz produces an empty list rather than an error, unlike the
     * other two services.
     */
    public EBBankBalanceStatementResponse parse(BankBalanceStatementRequest request, String rspStr) {
        List<BalanceReconciliationDetail> detailList = new ArrayList<>(1);
        //把外部报文的外壳去掉
        String res = MsgParser.getReceMsg(rspStr, logger);
        //判断银行返回状态
        BankResponse response = MsgParser.getResponse(res, logger);
        if (!"SUC0000".equalsIgnoreCase(response.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回异常：%s","BalanceStatementImpl_0",
                    "ebg-aqap-banks-cmb-opa",new Object[0]), response.getResponseMessage()));
        }
        JSONObject root = JSONObject.parseObject(res);
        JSONObject resp = root.getJSONObject("response");
        JSONObject body = resp.getJSONObject("body");
        JSONArray ntnstqryx = body.getJSONArray("ntnstqryx");
        String eacnbr = ntnstqryx.getJSONObject(0).getString("eacnbr");
        if(!request.getAccNo().equals(eacnbr)){
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请求账号和银行响应账号不一致","BalanceStatementImpl_1",
                    "ebg-aqap-banks-cmb-opa",new Object[0]));
        }

        JSONArray ntnstqryz = body.getJSONArray("ntnstqryz");
        if (ntnstqryz == null || ntnstqryz.size() == 0) {
            return new EBBankBalanceStatementResponse(detailList);
        }
        // Each row becomes one detail unless it is filtered out. For example, if A is both the
        // requested and the echoed account, rows with eacnbr A are kept and a row with eacnbr B is
        // logged and skipped. The returned list can therefore be shorter than ntnstqryz.
        for(int i = 0;i<ntnstqryz.size();i++){
            JSONObject obiect = ntnstqryz.getJSONObject(i);
            String bchnbr = obiect.getString("bchnbr");
            String barcod = obiect.getString("barcod");
            String yermth = obiect.getString("yermth");
            String barseq = obiect.getString("barseq");
            String actseq = obiect.getString("actseq");
            String accnbr = obiect.getString("accnbr");
            obiect.getString("ectflg");
            obiect.getString("stscod");
            obiect.getString("balflg");
            String actbal = obiect.getString("actbal");
            String ccynbr = obiect.getString("ccynbr");
            String eacnbr1 = obiect.getString("eacnbr");
            if(!eacnbr.equals(eacnbr1)){
                //为定保户记录，过滤掉
                logger.info("返回的eacnbr-{}与账号-{}不一致，为定保户记录，过滤掉",eacnbr1,eacnbr);
                continue;
            }
            // The balance is kept as the bank's string. Currency, month and statement number are
            // copied unchanged, with the echoed account as accNo.
            BalanceReconciliationDetail detail = new BalanceReconciliationDetail();
            detail.setAccNo(eacnbr);
            detail.setCurrency(ccynbr);
            detail.setMonth(yermth);
            detail.setBalance(actbal);
            detail.setStatementNo(barcod);
            logger.info("账号{}在月份{}币别{}查询到余额{}",eacnbr,yermth,ccynbr,actbal);
            // These four key names must match the ones BalanceReconciliationImpl.pack reads with
            // getBiz; otherwise the feedback request cannot find these values.
            detail.setBiz("bchnbr", bchnbr);
            detail.setBiz("barseq", barseq);
            detail.setBiz("actseq", actseq);
            detail.setBiz("accnbr", accnbr);
            detailList.add(detail);

        }
        return new EBBankBalanceStatementResponse(detailList);
    }

    public String getDeveloper() {
        return "ht";
    }

    public String getBizCode() {
        return "NTNSTQRY1";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("网银对账待经办数据查询","BalanceStatementImpl_2",
                "ebg-aqap-banks-cmb-opa",new Object[0]);
    }

    @Override
    public boolean match(BankBalanceStatementRequest request) {
        return true;
    }

}
