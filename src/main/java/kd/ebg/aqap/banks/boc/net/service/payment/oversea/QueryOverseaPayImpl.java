/*
 * Queries the status of cross-border remittance payments with the bank's b2e0204 transaction and
 * writes the result into each matching PaymentInfo. pack builds the XML request using a token from
 * a login session it takes with searchLock, and configFactory sets the servlet path for the
 * connection. parse checks the overall reply status, then chooses a PaymentState for each record
 * from its APPLY_STATE. For accepted applications it makes a second request through FrontProxy:
 * packProxy builds that request and paserProxy reads the reply, filling in the remittance number,
 * amount, rate and fee.
 */
package kd.ebg.aqap.banks.boc.net.service.payment.oversea;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.BocNetUtils;
import kd.ebg.aqap.banks.boc.net.service.Packer;
import kd.ebg.aqap.banks.boc.net.service.Parser;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.net.service.login.LoginAccessManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class QueryOverseaPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // Batch size reported for this query; pack writes one b2e0204-rq entry for each
        // PaymentInfo it is given, so the request's size follows the list it receives.
        return 200;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        // The session's token goes into the request head, and the finally block releases the
        // session even if building the XML throws. Errors from the release are swallowed so they
        // cannot replace the packed result or the original exception.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = BocNetUtils.createRoot();

            Element head = JDomUtils.addChild(root, "head");
            JDomUtils.addChild(head, "termid", RequestContextUtils.getBankParameterValue("termid"));
            JDomUtils.addChild(head, "trnid", Packer.getTrnid());
            JDomUtils.addChild(head, "custid", RequestContextUtils.getBankParameterValue("custid"));
            JDomUtils.addChild(head, "cusopr", RequestContextUtils.getBankParameterValue("cusopr"));
            JDomUtils.addChild(head, "trncod", "b2e0204");
            JDomUtils.addChild(head, "token", token);

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0204-rq");

            // Each payment becomes one b2e0204-rq entry keyed by its bank detail sequence id in
            // ERP_REF, so three payments give three entries under trn-b2e0204-rq.
            for (int i = 0, size = paymentInfos.size(); i < size; i++) {
                PaymentInfo info = paymentInfos.get(i);
                Element rq = JDomUtils.addChild(trn, "b2e0204-rq");

                JDomUtils.addChild(rq, "ERP_REF", info.getBankDetailSeqID());
                JDomUtils.addChild(rq, "OBSS_ID", "");

            }
            // Serialised in the request charset, which parse also uses to read the reply.
            return JDomUtils.root2String(root, RequestContextUtils.getCharset());
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception ignore) {
            }
        }

    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        Element root = JDomUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        // Bank-level errors are checked before any child element is read, and the token validity
        // check runs on rspcod before the success test below.
        Parser.parserB2eError(root);
        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0204-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");
        LoginAccessManager.searchLock().checkTokenValid(rspcod);
        // The match ignores letter case, so any rspcod other than B001 aborts the whole batch and
        // no payment's state is changed.
        if (!"B001".equalsIgnoreCase(rspcod)) {
            throw EBExceiptionUtil
                    .serviceException(String.format(ResManager.loadKDString("支付结果查询失败：%s", "QueryOverseaPayImpl_6",
                                                                         "ebg-aqap-banks-boc-net"),
                                                    rspcod + rspmsg));
        }
        // The list is raw, so each item is cast to Element.
        List list = trn.getChildren("b2e0204-rs");
        for (int i = 0, size = list.size(); i < size; i++) {
            Element rs = (Element) list.get(i);
            String erp_ref = rs.getChildTextTrim("ERP_REF");
            // ERP_REF is turned back into a sequence id before matching. A record with no matching
            // payment is skipped, and that payment keeps its current state.
            PaymentInfo info = EBGBusinessUtils.selectPaymentInfo(paymentInfos, BocNetUtils.getSeqIdFromInsid(erp_ref));
            if (null != info) {
                Element another_status = rs.getChild("status");
                String another_rspcod = another_status.getChildTextTrim("rspcod");
                String another_rspmsg = another_status.getChildTextTrim("rspmsg");
                // APPLY_STATE is read untrimmed, so it must equal a listed value exactly apart
                // from letter case. A missing value is null, which matches none of the literals
                // and falls through to UNKNOWN.
                String apply_state = rs.getChildText("APPLY_STATE");
                String fail_reason = rs.getChildText("FAIL_REASON");
                if ("0".equalsIgnoreCase(apply_state)) {
                    // application accepted: fetch the remittance details through the front proxy
                    String s = packProxy(info);
                    // A new proxy call is made for each accepted record, so 50 accepted records in
                    // one reply cost 50 extra round trips.
                    FrontProxy frontProxy = new FrontProxy();
                    String responseStr = frontProxy.sendAndRecvMsg(s);
                    paserProxy(info, responseStr);
                } else if ("1".equalsIgnoreCase(apply_state)) {
                    // Marked as failed, with the bank's FAIL_REASON as the message.
                    EBGBusinessUtils.setPaymentState(info, PaymentState.FAIL, "", apply_state, fail_reason);
                } else if ("2".equalsIgnoreCase(apply_state)) {
                    // Still in progress: the same localised processing message is used in both
                    // message slots.
                    EBGBusinessUtils.setPaymentState(info, PaymentState.SUBMITED,
                                                     ResManager.loadKDString("银行处理中请稍后", "QueryOverseaPayImpl_2",
                                                                             "ebg-aqap-banks-boc-net"),
                                                     apply_state, ResManager.loadKDString("银行处理中请稍后", "QueryOverseaPayImpl_2",
                                                                                          "ebg-aqap-banks-boc-net"));
                } else {
                    // Any other value becomes UNKNOWN, with a localised message asking for manual
                    // confirmation with the bank.
                    EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN,
                                                     "",
                                                     apply_state, ResManager.loadKDString("交易结果未知，实际交易结果请人工找银行确认", "QueryOverseaPayImpl_3",
                                                                                          "ebg-aqap-banks-boc-net"));
                }

            }
        }

        return new EBBankPayResponse(paymentInfos);
    }

    private void paserProxy(PaymentInfo info, String responseStr) {
        Element root =  JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());
        Element body = JDomUtils.getChildElement(root, "body");
        Element rspPara = JDomUtils.getChildElement(body, "rspPara");
        String status = JDomUtils.getChildText(rspPara, "status");
        String code = JDomUtils.getChildText(rspPara, "code");
        String msg =  JDomUtils.getChildText(rspPara, "msg");
        // This code is tested before status, so a missing record leaves the payment's state
        // untouched even if status is not SUCCESS.
        if ("RECORD_IS_NOT_EXIST".equalsIgnoreCase(code)) {
            return;
        }
        // Any other non-SUCCESS status becomes UNKNOWN, carrying the proxy's own code and message.
        if (!"SUCCESS".equalsIgnoreCase(status)) {
            EBGBusinessUtils.setPaymentState(info, PaymentState.UNKNOWN, "", code, msg);
            return;
        }
        String out_ref = JDomUtils.getChildText(rspPara, "out_ref");
        String actual_amount =  JDomUtils.getChildText(rspPara, "actual_amount");
        String sell_quote_price =  JDomUtils.getChildText(rspPara, "sell_quote_price");
        String fee_amt =  JDomUtils.getChildText(rspPara, "fee_amt");
        String fee_cur =  JDomUtils.getChildText(rspPara, "fee_cur");
        info.setRemitNo(out_ref);

        // The actual amount is set only when present. A value such as "1000.50" becomes BigDecimal
        // 1000.50, while a non-numeric string makes the BigDecimal constructor throw.
        if(StringUtils.isNotEmpty(actual_amount))
            info.setActualAmount(new BigDecimal(actual_amount));
        // The exchange rate and fee fields are copied as the strings received.
        info.setExchangeRate(sell_quote_price);
        info.setPayerFeeAmount(fee_amt);
        info.setPayerFeeCurrency(fee_cur);
        // SUCCESS is reached only after status is SUCCESS and the code is not RECORD_IS_NOT_EXIST.
        EBGBusinessUtils.setPaymentState(info, PaymentState.SUCCESS, "", "",
                ResManager.loadKDString("交易成功", "QueryOverseaPayImpl_5", "ebg-aqap-banks-boc-net"));
    }

    private String packProxy(PaymentInfo info) {
        // Builds a simulator document whose head carries the current date and time and the
        // payment's sequence id, and whose body carries the item sequence used for the lookup.
        Element simulator = new Element("simulator");
        Element head = new Element("head");
        JDomUtils.addChild(head, "reqDate", DateTimeUtils.formatDate(new Date()));
        JDomUtils.addChild(head, "reqTime", DateTimeUtils.formatTime(new Date()));
        JDomUtils.addChild(head, "token", "");
        JDomUtils.addChild(head, "sequence", info.getBankDetailSeqID());
        JDomUtils.addChild(simulator, head);

        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "itemSequence", info.getBankDetailSeqId());
        return JDomUtils.root2String(simulator, RequestContextUtils.getCharset());
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // The same localised label serves as both the business code and its description.
        return ResManager.loadKDString("跨境汇款申请状态查询(b2e0204)", "QueryOverseaPayImpl_4", "ebg-aqap-banks-boc-net");
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨境汇款申请状态查询(b2e0204)", "QueryOverseaPayImpl_4", "ebg-aqap-banks-boc-net");
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Servlet path on the bank connection that these requests are sent to.
        factory.setUri("/B2EC/E2BServlet");
    }

}
