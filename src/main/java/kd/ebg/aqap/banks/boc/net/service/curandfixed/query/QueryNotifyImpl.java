/*
 * Looks up the bank's b2e0137 records of notice-deposit setup and cancellation for one account and
 * turns the code of the matching deposit into a CurAndFixedState on the first CurAndFixedInfo.
 * pack sends the fixed account number, a date range built from tranDate and querytype B, holding a
 * login session only while it builds the XML. parse checks the token, scans the b2e0137-rs entries
 * for the one whose saveno equals the request number without its tag, and sets SUCCESS, FAIL or
 * UNKNOWN from that entry's code. QueryCurAndFixedImpl calls it both to check status before
 * fetching details and to follow up a notice cancellation.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed.query;

import java.time.format.DateTimeFormatter;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.kit.FailCode;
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
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * Description : 网银三方 定期/通知 存款建立/撤消通知交易查询
 */
public class QueryNotifyImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryNotifyImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory){
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        CurAndFixedInfo curAndFixedInfo = bankCurAndFixedRequest.getCafInfos().get(0);
        LoginAccess la = LoginAccessManager.searchLock();
        try{
            String token = la.getToken();
            Element root = InternalCurUtil.getHeader(token, "b2e0137");
            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0137-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0137-rq");
            Element tactn = JDomUtils.addChild(rq, "tactn");
            JDomUtils.addChild(tactn, "actacn", curAndFixedInfo.getFixedAccNo());

            // Both bounds come from the same tranDate formatted as yyyyMMdd, passed through
            // InternalCurUtil.testDate with the same arguments. A null tranDate throws here, and
            // the session is still released in the finally block.
            JDomUtils.addChild(rq, "fdstart", InternalCurUtil.testDate(2, curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))));
            JDomUtils.addChild(rq, "fdend", InternalCurUtil.testDate(2, curAndFixedInfo.getTranDate().format(DateTimeFormatter.ofPattern("yyyyMMdd"))));
            JDomUtils.addChild(rq, "querytype", "B");

            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        }finally {
            try{
                la.unavailableRelease();
            }catch (Exception e){
                // 释放异常，吞掉不处理
            }
        }
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String xml) {
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);

        Element root = JDomUtils.string2Root(xml, RequestContextUtils.getCharset());
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0137-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // A non-B001 outer code marks the item UNKNOWN, but the entries are still scanned, so a
        // matching entry below overwrites that state.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN,
                    ResManager.loadKDString("银行返回不确定状态码请联系银行处理。", "QueryNotifyImpl_0", "ebg-aqap-banks-boc-net", new Object[0]), rspcod, rspmsg);
        }

        List list = trn.getChildren("b2e0137-rs");
        // The log shows getReqNbr with its tag, while the match below uses getReqNbrWithoutTag.
        logger.info("通知建立待查询的存单号是" + curAndFixedInfo.getReqNbr());
        for(int i = 0; i < list.size(); i++){
            Element rs = (Element)list.get(i);
            String saveno = rs.getChildTextTrim("saveno");
            // There is no try block here, so a missing saveno throws to the caller. If no entry
            // matches, the state is left as it was; if several match, the last one decides.
            if(saveno.equalsIgnoreCase(curAndFixedInfo.getReqNbrWithoutTag())){
                Element another_status = rs.getChild("status");
                String another_rspcod =  another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                // trfsta is only logged and does not affect the state chosen.
                String trfsta = rs.getChildTextTrim("trfsta");

                logger.info("交易状态为{}", trfsta);
                if("B001".equalsIgnoreCase(another_rspcod)){
                    CAFUtil.setState(curAndFixedInfo, CurAndFixedState.SUCCESS, "", another_rspcod, another_rspmsg);
                }else{
                    // These five codes are treated as still in progress and stay UNKNOWN.
                    if("B054".equalsIgnoreCase(another_rspcod) || "B059".equalsIgnoreCase(another_rspcod)
                            || "B002".equalsIgnoreCase(another_rspcod) || "B150".equalsIgnoreCase(another_rspcod)
                            || "B251".equalsIgnoreCase(another_rspcod)){
                        CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN,
                                ResManager.loadKDString("银行处理中请稍后.", "QueryNotifyImpl_1", "ebg-aqap-banks-boc-net", new Object[0]), another_rspcod, another_rspmsg);
                    }else if("B052".equalsIgnoreCase(another_rspcod) || "B030".equalsIgnoreCase(another_rspcod)){
                        CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN,
                                ResManager.loadKDString("交易未确认,请人工咨询银行确认该交易结果.", "QueryNotifyImpl_2", "ebg-aqap-banks-boc-net", new Object[0]), another_rspcod, another_rspmsg);
                    }else{
                        // Only codes that FailCode recognises become FAIL; any other unlisted code
                        // stays UNKNOWN with the same manual-confirm message as B052 and B030.
                        if(FailCode.getInstance().isFail(another_rspcod)){
                            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.FAIL, "", another_rspcod, another_rspmsg);
                        }else{
                            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN,
                                    ResManager.loadKDString("交易未确认,请人工咨询银行确认该交易结果.", "QueryNotifyImpl_2", "ebg-aqap-banks-boc-net", new Object[0]), another_rspcod, another_rspmsg);
                        }
                    }
                }
            }
        }
        // All infos are returned, not just the first one that was updated.
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Matches the code passed to InternalCurUtil.getHeader in pack.
        return "b2e0137";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("网银建立/撤消通知交易查询", "QueryNotifyImpl_3", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
