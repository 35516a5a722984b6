/*
 * Queries the status of earlier wallet payments under business code b2e0676, taking up to 100
 * payments per request. pack takes a token from the shared login session, adds one b2e0676-rq
 * entry per payment keyed by its bank batch sequence id, and releases the session in finally.
 * parse reads the reply header and then each result entry to set the payment states.
 * CompanyPayImpl and IndividualPayImpl both name this class as their query class.
 */
package kd.ebg.aqap.banks.boc.ecny.service.payment.etoe;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.Packer;
import kd.ebg.aqap.banks.boc.ecny.service.Parser;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccessManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public void configFactory(ConnectionFactory factory) {
        // 电子钱包端前置服务器提供接口服务的地址
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * Up to 100 payments can share one query, because pack writes one request entry for each of
     * them.
     */
    @Override
    public int getBatchSize() {
        return 100;
    }

    @Override
    public String getDeveloper() {
        return "wang wei";
    }

    @Override
    public String getBizCode() {
        return "b2e0676";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公钱包未明交易查询",
                "CompanyQueryPayImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        PaymentInfo paymentInfo = paymentInfos.get(0);

        // Acquiring and releasing the session mirrors CompanyPayImpl.pack. The finally block
        // releases it even if serialisation throws, and a failure during release is discarded.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            String token = la.getToken();
            Element root = Packer.getHeader(token, "b2e0676");

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0676-rq");

            // One entry is written per payment, in list order, each carrying only the insid that
            // the pay request sent for it. For example, three payments yield three b2e0676-rq
            // children under trn-b2e0676-rq.
            for (PaymentInfo info : paymentInfos) {
                Element rq = JDomUtils.addChild(trn, "b2e0676-rq");
                JDomUtils.addChild(rq, "insid", info.getBankBatchSeqId());
            }
            String reqStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());

            return reqStr;
        } finally {
            try {
                la.unavailableRelease();
            } catch (Exception e2) {

            }
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        // This call is made without the payment list, and parsing continues afterwards whatever it
        // returns.
        Parser.parserB2eError(root);

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0676-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The header code is passed to the current login session's token check before the states
        // are touched.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // A header code other than B001 assigns no PaymentState here. The bank's code and message
        // are written to every payment through setPaymentsWithoutStauts, and parsing stops.
        if (!"B001".equals(rspcod)) {
            EBGBusinessUtils.setPaymentsWithoutStauts(
                    paymentInfos
                    , ResManager.loadKDString("银行报文头返回错误码无法确认付款状态 ",
                            "CompanyQueryPayImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0])
                    , rspcod
                    , rspmsg
            );
            return new EBBankPayResponse(request.getPaymentInfos());
        }

        List<Element> list = trn.getChildren("b2e0676-rs");
        // Each b2e0676-rs entry is applied to all payments in the list rather than matched by
        // insid. When several entries come back, every payment ends with the state of the last
        // one; for example, entries B001 then B999 leave all payments UNKNOWN. Only B001 yields
        // SUCCESS, and nothing here yields FAIL.
        for (Element rs : list) {
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");
            if ("B001".equals(another_rspcod)) {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos
                        , PaymentState.SUCCESS
                        , ResManager.loadKDString("交易成功",
                                "CompanyQueryPayImpl_2", "ebg-aqap-banks-boc-ecny", new Object[0])
                        , another_rspcod
                        , another_rspmsg
                );
            } else {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos
                        , PaymentState.UNKNOWN
                        , ResManager.loadKDString("交易结果未知",
                                "CompanyQueryPayImpl_4", "ebg-aqap-banks-boc-ecny", new Object[0])
                        , another_rspcod
                        , another_rspmsg
                );
            }
        }

        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
