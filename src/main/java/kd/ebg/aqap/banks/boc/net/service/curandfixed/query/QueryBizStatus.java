/*
 * Queries the processing status of BOC current/fixed instructions in one b2e0007 message. pack
 * writes one rq per info, keyed by its detail sequence id. parse matches each returned rs back by
 * insid and sets that info to success, fail or unknown. Both steps use the LoginAccess of the
 * current bank login, as the instruction classes do, and a token-expiry code on the outer status
 * marks its token invalid.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed.query;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.kit.FailCode;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.InternalCurUtil;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 定活指令处理状态查询（b2e0007，按指令标识 insid 即明细流水号）：B001 成功，终态失败码为失败，其余为结果未知
 */
public class QueryBizStatus extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankCurAndFixedRequest request) {
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            Element root = InternalCurUtil.getHeader(la.getToken(), getBizCode());
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-b2e0007-rq");
            for (CurAndFixedInfo info : request.getCafInfos()) {
                Element rq = JDomUtils.addChild(trn, "b2e0007-rq");
                JDomUtils.addChild(rq, "insid", info.getDetailSeqId());
                // obssid is sent empty, so the lookup relies on insid alone.
                JDomUtils.addChild(rq, "obssid", "");
            }
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            // Runs in finally, so the configured wait after packing happens even when building the
            // message throws.
            la.unavailableRelease();
        }
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest request, String xml) {
        List<CurAndFixedInfo> cafInfos = request.getCafInfos();
        Element root = JDomUtils.string2Root(xml, RequestContextUtils.getCharset());
        Parser.parserB2eError(root);
        Element trn = root.getChild("trans").getChild("trn-b2e0007-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // An outer code other than B001 first marks every info UNKNOWN. Unlike the instruction
        // classes, the per-rs results below still overwrite this for the infos they match.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            CAFUtil.setState(cafInfos, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行返回不确定状态码请联系银行处理。", "QueryBizStatus_0",
                    "ebg-aqap-banks-boc-net", new Object[0]), rspcod, status.getChildTextTrim("rspmsg"));
        }
        // Infos with no matching rs keep their earlier state, or UNKNOWN from the outer check.
        for (Element rs : trn.getChildren("b2e0007-rs")) {
            String insid = rs.getChildTextTrim("insid");
            String code = rs.getChild("status").getChildTextTrim("rspcod");
            String msg = rs.getChild("status").getChildTextTrim("rspmsg");
            for (CurAndFixedInfo info : cafInfos) {
                // The match ignores case. Several infos sharing one insid all take the same rs
                // result, and several rs with one insid leave the last one's result.
                if (!info.getDetailSeqId().equalsIgnoreCase(insid)) {
                    continue;
                }
                if ("B001".equalsIgnoreCase(code)) {
                    CAFUtil.setState(info, CurAndFixedState.SUCCESS, "", code, msg);
                } else if (FailCode.getInstance().isFail(code)) {
                    CAFUtil.setState(info, CurAndFixedState.FAIL, "", code, msg);
                } else {
                    CAFUtil.setState(info, CurAndFixedState.UNKNOWN, ResManager.loadKDString("交易未确认,请人工咨询银行确认该交易结果.", "QueryBizStatus_1",
                            "ebg-aqap-banks-boc-net", new Object[0]), code, msg);
                }
            }
        }
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return "boc_dev";
    }

    @Override
    public String getBizCode() {
        return "b2e0007";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("定活指令处理状态查询", "QueryBizStatus_2", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
