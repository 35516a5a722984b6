/*
 * Template for single BOC current/fixed-deposit instructions. pack takes the sign-in token, builds
 * the header and a trans/trn-code-rq/code-rq element that the subclass fills, and parse reads the
 * reply into the request's one CurAndFixedInfo. Subclasses supply the business code and the
 * request fields through fill. They may refine the state in parsed, which runs after the generic
 * status and deposit-number handling. Both pack and parse look up the LoginAccess for the current
 * request's bank login, and parse may mark its token invalid.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.ICurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 中行网银对存单的单笔定活指令（trn-交易码-rq/交易码-rq）：外层或 rs 的应答码不是 B001 为结果未知，rs 为 B001 时银行已受理，结果由查询确定；
 * 应答的存单号记为本指令的 reqNbr（存单号@CAF+本指令业务号）
 */
public abstract class AbstractBocCafImpl extends AbstractCAFImpl implements ICurAndFixed {

    /** 指令的请求要素 */
    protected abstract void fill(Element rq, CurAndFixedInfo info);

    /** 指令标识 insid、存单所在账户（accTag 下的 actacn）与存单号；toCurrent 时加支取到的活期账户（dactn） */
    protected static void fillDeposit(Element rq, CurAndFixedInfo info, String insid, String accTag, boolean toCurrent) {
        // insid is the instruction identifier that the b2e0007 status query later matches on; the
        // fixed account goes under the subclass's tag, such as hactn or tactn.
        JDomUtils.addChild(rq, "insid", insid);
        JDomUtils.addChild(JDomUtils.addChild(rq, accTag), "actacn", info.getFixedAccNo());
        if (toCurrent) {
            JDomUtils.addChild(JDomUtils.addChild(rq, "dactn"), "actacn", info.getAccNo());
        }
        // Deposit number taken from reqNbr with its tag removed.
        JDomUtils.addChild(rq, "saveno", info.getReqNbrWithoutTag());
    }

    /** 受理应答之后，按最后一个 rs（没有时为 null）补充指令信息 */
    protected void parsed(CurAndFixedInfo info, Element rs) {
    }

    @Override
    public int getBatchSize() {
        // One instruction per message, since pack and parse read only element 0 of the info list.
        return 1;
    }

    @Override
    public String pack(BankCurAndFixedRequest request) {
        // unavailableRelease runs in finally, so the configured wait after packing happens even
        // when building the message throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            Element root = InternalCurUtil.getHeader(la.getToken(), getBizCode());
            Element trn = JDomUtils.addChild(JDomUtils.addChild(root, "trans"), "trn-" + getBizCode() + "-rq");
            fill(JDomUtils.addChild(trn, getBizCode() + "-rq"), request.getCafInfos().get(0));
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            la.unavailableRelease();
        }
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest request, String response) {
        List<CurAndFixedInfo> cafInfos = request.getCafInfos();
        CurAndFixedInfo info = cafInfos.get(0);
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        // Bank-level error check runs before any trans element is read.
        Parser.parserB2eError(root);
        Element trn = root.getChild("trans").getChild("trn-" + getBizCode() + "-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        // Codes B107 or 1033 mark this login's token invalid.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // When the outer code is not B001, the state becomes UNKNOWN with the outer code and
        // message. The loop below leaves it there, because it sets state only when the outer code
        // is B001.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            CAFUtil.setState(info, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行返回不确定状态码请联系银行处理。", "AbstractBocCafImpl_0",
                    "ebg-aqap-banks-boc-net", new Object[0]), rspcod, status.getChildTextTrim("rspmsg"));
        }
        Element rs = null;
        // With several rs elements each one overwrites the state, so the last decides; for
        // example, rs codes B001 then E999 leave UNKNOWN.
        for (Element each : trn.getChildren(getBizCode() + "-rs")) {
            rs = each;
            String code = rs.getChild("status").getChildTextTrim("rspcod");
            if ("B001".equalsIgnoreCase(rspcod)) {
                CAFUtil.setState(info, "B001".equalsIgnoreCase(code) ? CurAndFixedState.SUBMITED : CurAndFixedState.UNKNOWN, "", code,
                        rs.getChild("status").getChildTextTrim("rspmsg"));
            }
        }
        // The deposit number of the last rs becomes the tagged reqNbr; a missing or empty saveno
        // keeps the previous reqNbr.
        if (rs != null && StringUtils.isNotEmpty(rs.getChildTextTrim("saveno"))) {
            info.setReqNbrWithTag(rs.getChildTextTrim("saveno"));
        }
        // Called even when the outer code failed or no rs came back, in which case rs is null.
        parsed(info, rs);
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return "boc_dev";
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }
}
