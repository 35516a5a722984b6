/*
 * Fetches the bank's b2e0130 same-day details for a fixed or notice deposit, but only after the
 * transaction status is known to be successful. queryCurrentAndFixed sends a cancelNotification
 * sub-type to ntsCancel. Otherwise it lets QueryNotifyImpl (for isATC items) or QueryBizStatus
 * update the status of the first CurAndFixedInfo in place, then calls the inherited doBiz only on
 * SUCCESS. pack and parse each read and update just that first info, while the response returns
 * the whole list. pack holds a login session only while it builds the XML.
 */
package kd.ebg.aqap.banks.boc.net.service.curandfixed.query;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.InternalCurUtil;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.notice2cur.CancelNotifcationImpl;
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
 * Description :  定期账户/通知账户当日信息查询
 */
public class QueryCurAndFixedImpl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(QueryCurAndFixedImpl.class);

    @Override
    public void configFactory(ConnectionFactory factory) {
        // QueryNotifyImpl posts to the same servlet path; the two requests differ in the code
        // given to InternalCurUtil.getHeader and in their trn element names.
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> infos = bankCurAndFixedRequest.getCafInfos();
        // Only the first info is used, and an empty list makes get(0) throw before any session is
        // taken.
        CurAndFixedInfo info = infos.get(0);
        // The session is released in the finally block even if packing fails; an error from the
        // release itself is swallowed, so it never hides the packed XML or the original exception.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = InternalCurUtil.getHeader(token, "b2e0130");

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0130-rq");
            // transtype is sent as an empty element.
            JDomUtils.addChild(trn, "transtype", "");
            Element rq = JDomUtils.addChild(trn, "b2e0130-rq");
            Element account = JDomUtils.addChild(rq, "account");
            // The request names only the account; parse picks out the wanted deposit by matching
            // saveno.
            JDomUtils.addChild(account, "actacn", info.getFixedAccNo());

            // parse decodes the reply with the same request-context charset.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public EBBankCurAndFixedResponse queryCurrentAndFixed(BankCurAndFixedRequest request) {
        // The sub-queries below write their result into this same object, so the status check
        // after them sees their outcome.
        CurAndFixedInfo info = request.getCafInfos().get(0);
        // A cancel-notification sub-type skips both the status query and the detail fetch.
        if ("cancelNotification".equalsIgnoreCase(request.getHeader().getSubBizType())) {
            return ntsCancel(request);
        }
        if (info.isATC()) {
            logger.info(">QueryNotify");
            QueryNotifyImpl queryNotify = new QueryNotifyImpl();
            queryNotify.doBiz(request);
        } else {
            logger.info(">QueryBizStatus");
            QueryBizStatus queryBizStatus = new QueryBizStatus();
            queryBizStatus.queryCurrentAndFixed(request);
        }
        // Any status other than SUCCESS (FAIL, UNKNOWN or another state) returns the list as the
        // sub-query left it, with no detail query.
        if (info.getStatus() != CurAndFixedState.SUCCESS.getId()) {
            logger.info(">TX IS NOT SUCCESSFUL");
            EBBankCurAndFixedResponse resp = new EBBankCurAndFixedResponse();
            resp.setDetails(request.getCafInfos());
            return resp;
        }
        logger.info(">After Succeed");
        return doBiz(request);
    }

    /**
     * Handles both phases of a notice cancellation: an item still at NTS_CANCEL_REQ is submitted
     * through CancelNotifcationImpl; any other item is queried through QueryNotifyImpl, and the
     * result is mapped to a cancel state.
     */
    private EBBankCurAndFixedResponse ntsCancel(BankCurAndFixedRequest request) {
        CurAndFixedInfo curAndFixedInfo = request.getCafInfos().get(0);
        EBBankCurAndFixedResponse resp = new EBBankCurAndFixedResponse();
        if (CurAndFixedState.NTS_CANCEL_REQ.getId() == curAndFixedInfo.getStatus()) {
            return new CancelNotifcationImpl().currentAndFixed(request);
        } else {
            new QueryNotifyImpl().queryCurrentAndFixed(request);
            if (CurAndFixedState.SUCCESS.getId() == curAndFixedInfo.getStatus()) {
                // A successful query means the cancellation finished.
                CAFUtil.setState(curAndFixedInfo, CurAndFixedState.NTS_CANCEL_FINISHED, "", "", "");
            } else if (CurAndFixedState.FAIL.getId() == curAndFixedInfo.getStatus()) {
                // Only the status id is replaced here, unlike the setState call used for success.
                curAndFixedInfo.setStatus(CurAndFixedState.NTS_CANCEL_FAILED.getId());
            } else {
                // Covers UNKNOWN and any other state, including an item whose saveno the query did
                // not find and whose status therefore stayed unchanged.
                curAndFixedInfo.setStatus(CurAndFixedState.NTS_CANCEL_SUBMITTED.getId());
            }
            resp.setDetails(request.getCafInfos());
            return resp;
        }
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String xml) {
        List<CurAndFixedInfo> cafInfos = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo curAndFixedInfo = cafInfos.get(0);

        Element root = JDomUtils.string2Root(xml, RequestContextUtils.getCharset());

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0130-rs");

        // 最外层状态
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The token check gets the outer code before any state is changed.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);


        // A non-B001 outer code marks the item UNKNOWN but does not return. Entries are still
        // scanned, and a B001 entry fills in details without clearing this state.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN,
                    ResManager.loadKDString("银行返回不确定状态码请联系银行处理。", "QueryCurAndFixedImpl_0", "ebg-aqap-banks-boc-net", new Object[0]), rspcod, rspmsg);
        }
        List list = trn.getChildren("b2e0130-rs");
        int size = list.size();
        try {
            // Entries whose saveno differs are ignored; if none match, the info keeps its fields
            // and state.
            for (int i = 0; i < size; i++) {

                Element rs = (Element) list.get(i);
                // A missing saveno element gives null here, and the NullPointerException on the
                // next line is caught below as UNKNOWN.
                String saveNo = rs.getChildTextTrim("saveno");
                // 定期-存单号
                if (saveNo.equalsIgnoreCase(curAndFixedInfo.getReqNbrWithoutTag())) {
                    Element another_status = rs.getChild("status");
                    String another_rspcod = another_status.getChildTextTrim("rspcod");
                    String another_rspmsg = another_status.getChildTextTrim("rspmsg");

                    if ("B001".equalsIgnoreCase(another_rspcod)) {
                        String dueDate = rs.getChildTextTrim("duedate"); // 到期日

                        String rateDate = rs.getChildTextTrim("valuedate"); // 起息日期
                        String rate = rs.getChildTextTrim("rate");//利率
                        String avaBal = rs.getChildTextTrim("avabal");//余额
                        // enddate fills both endDate and endIntDate, while duedate goes to
                        // closeDate.
                        String endDate = rs.getChildTextTrim("enddate");

                        curAndFixedInfo.setRateDate(rateDate);  // 起息
                        curAndFixedInfo.setRate(rate);
                        curAndFixedInfo.setAccBal(avaBal);
                        curAndFixedInfo.setEndDate(endDate);
                        curAndFixedInfo.setEndIntDate(endDate);
                        curAndFixedInfo.setCloseDate(dueDate);
                    } else {
                        // A matching entry with a non-B001 code leaves the detail fields untouched
                        // and marks the item UNKNOWN.
                        CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN,
                                ResManager.loadKDString("<Check>查询交易详细数据时异常</Check>", "QueryCurAndFixedImpl_1", "ebg-aqap-banks-boc-net", new Object[0]), another_rspcod, another_rspmsg);
                    }
                }
            }
        } catch (Exception e) {
            // Catches failures inside the loop only, such as a missing per-entry status element. A
            // missing trans, trn or outer status element throws before the try and is not caught
            // here.
            CAFUtil.setState(curAndFixedInfo, CurAndFixedState.UNKNOWN,
                    ResManager.loadKDString("<Check>查询交易详细数据时异常</Check>", "QueryCurAndFixedImpl_1", "ebg-aqap-banks-boc-net", new Object[0]), "", e.getMessage());
        }
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        ebBankCurAndFixedResponse.setDetails(cafInfos);
        return ebBankCurAndFixedResponse;
    }

    @Override
    public String getDeveloper() {
        return "dev_a";
    }

    @Override
    public String getBizCode() {
        // Matches the code passed to InternalCurUtil.getHeader in pack.
        return "b2e0130";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("定期账户/通知账户当日信息查询", "QueryCurAndFixedImpl_2", "ebg-aqap-banks-boc-net", new Object[0]);
    }
}
