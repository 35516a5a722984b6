/*
 * Sends the bank's b2e0131 request that moves money from a current account into a fixed deposit,
 * and reads back its result. pack turns the first entry of the request into XML while borrowing a
 * login token from LoginAccessManager, and a finally block releases it whether building succeeds
 * or throws. parse reads the returned XML and passes the top-level response code to the login's
 * token check. It then writes the state and the bank's deposit number back onto that same first
 * entry and returns it inside the whole request list.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed.cur2fixed;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.InternalCurUtil;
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
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * b2e0131	活期转定期
 */
public class CurAndFixedImpl extends AbstractCAFImpl implements ICurAndFixed {

    /**
     * Returns 0, while pack and parse only ever read the first entry of the request list.
     */
    @Override
    public int getBatchSize() {
        return 0;
    }

    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        // Only the first entry is sent; an empty list throws IndexOutOfBoundsException before any
        // token is taken.
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        LoginAccess la = LoginAccessManager.searchLock();
        String token;
        try {
            token = la.getToken();
            Element root = InternalCurUtil.getHeader(token, this.getBizCode());// b2e0131 活期转定期
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0131-rq");
            JDomUtils.addChild(trn, "transtype", "");
            Element rq = JDomUtils.addChild(trn, "b2e0131-rq");
            JDomUtils.addChild(rq, "insid", curAndFixedInfo.getDetailSeqId());//详细标识
            Element hactn = JDomUtils.addChild(rq, "hactn");//供款人
            Element dactn = JDomUtils.addChild(rq, "dactn");//领款人
            JDomUtils.addChild(hactn, "actacn", curAndFixedInfo.getAccNo());
            JDomUtils.addChild(dactn, "actacn", curAndFixedInfo.getFixedAccNo());

            JDomUtils.addChild(rq, "savingtype", "02");
            // Adding to zero leaves the value unchanged, and the parsed amount must be at least
            // 10000: 9999.99 throws while 10000 passes. A non-numeric amount fails in the
            // BigDecimal constructor.
            BigDecimal amount = BigDecimal.ZERO;
            BigDecimal add = amount.add(new BigDecimal(curAndFixedInfo.getAmount()));
            if (add.compareTo(new BigDecimal("10000")) < 0) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>活期转为定期金额应大于等于10000</Check>", "CurAndFixedImpl_0",
                        "ebg-aqap-banks-boc-net",
                        new Object[0]));
            }
            // The original amount text is sent, not the parsed value.
            JDomUtils.addChild(rq, "txnamt", curAndFixedInfo.getAmount());//交易金额
            // Only null and "48" are rejected here; any other term is passed through unchecked.
            if (curAndFixedInfo.getDepositTermValue() == null || "48".equals(curAndFixedInfo.getDepositTermValue()))
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("<Check>存期为空或不支持的存期，当前中行支持的存期为1 3 6 12 24 36 60</Check>", "CurAndFixedImpl_1",
                        "ebg-aqap-banks-boc-net",
                        new Object[0]));
            JDomUtils.addChild(rq, "term", curAndFixedInfo.getDepositTermValue());//存期
            // The rollover flag comes from the next deposit type, so "2" is sent as "1".
            JDomUtils.addChild(rq, "cdyon", InternalCurUtil.convertBankDepositTerm(curAndFixedInfo.getNextDepositType()));//转存标识
            // The opening date is always today's local date as yyyyMMdd; unlike the notice
            // request, no test date override applies.
            JDomUtils.addChild(rq, "ddate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")));//定期开户日期
            JDomUtils.addChild(rq, "furinfo", curAndFixedInfo.getExplanation());//附言
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                // Release runs even when a check above throws, and any exception from the release
                // itself is swallowed so it cannot replace the original one.
                la.unavailableRelease();
            } catch (Exception ignored) {

            }
        }
    }

    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String response) {
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);
        Element root = JDomUtils.string2Root(response, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0131-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        // Hands the top-level code to the login, which is looked up again, before any state is
        // set.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // A non-B001 top-level code marks the entry UNKNOWN; the loop below then leaves the state
        // alone but still copies deposit numbers.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, ResManager.loadKDString("银行返回不确定状态码请联系银行处理。", "CurAndFixedImpl_2",
                    "ebg-aqap-banks-boc-net",
                    new Object[0]), rspcod, rspmsg);
        }
        List list = trn.getChildren("b2e0131-rs");//rs多笔的回执
        int size = list.size();
        // Each record updates the same first entry, once per record in document order.
        for (int i = 0; i < size; i++) {
            Element rs = (Element) list.get(i);
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");//应答码
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");//应答信息
            if ("B001".equalsIgnoreCase(rspcod)) {
                if ("B001".equalsIgnoreCase(another_rspcod)) {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUBMITED, "", another_rspcod, another_rspmsg);
                } else {
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN, "", another_rspcod, another_rspmsg);
                }
            }
            String saveno = rs.getChildTextTrim("saveno");//存款账号
            curAndFixedInfo.setReqNbrWithTag(saveno);//银行响应
        }
        // Details hold the whole request list, so entries after the first go back unchanged.
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    /**
     * This code is also sent as the header trncod; the trn-b2e0131 and b2e0131 tag names are
     * written separately and must change with it.
     */
    @Override
    public String getBizCode() {
        return "b2e0131";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("活期存款转定期存款", "CurAndFixedImpl_3",
                "ebg-aqap-banks-boc-net",
                new Object[0]);
    }

    /**
     * Requests for this code are sent to this servlet path.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/B2EC/E2BServlet");
    }
}
