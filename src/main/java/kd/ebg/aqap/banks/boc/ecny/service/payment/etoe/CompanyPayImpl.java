/*
 * Sends a single wallet-to-wallet transfer request under business code b2e0675 and turns the
 * bank's reply into payment states. pack takes a token from the shared login session, builds the
 * XML from the first payment in the request and releases the session before returning the string.
 * parse first hands the reply to Parser for error handling, then reads the header status and
 * finally each result entry. The batch size is one, so each request is expected to carry one
 * payment. Status checks for these payments are delegated to CompanyQueryPayImpl.
 */
package kd.ebg.aqap.banks.boc.ecny.service.payment.etoe;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.Packer;
import kd.ebg.aqap.banks.boc.ecny.service.Parser;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccessManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 钱包转账申请，一次调用仅支持单笔转账。
 */
public class CompanyPayImpl extends AbstractPayImpl implements IPay {
    EBGLogger log = EBGLogger.getInstance().getLogger(CompanyPayImpl.class);

    /**
     * Both the request built by pack and the bank's reply go through this servlet path, and the
     * query class sets the same path.
     */
    @Override
    public void configFactory(ConnectionFactory factory) {
        // 电子钱包端前置服务器提供接口服务的地址
        factory.setUri("/B2EC/E2BServlet");
    }

    @Override
    public int getBatchSize() {
        // 一次调用仅支持单笔转账。
        return 1;
    }

    /**
     * Status queries for these transfers use CompanyQueryPayImpl, which looks them up by the same
     * bank batch sequence id that pack sends here as insid.
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "wang wei";
    }

    /**
     * The same literal is passed to Packer.getHeader in pack, so the two must stay in step.
     */
    @Override
    public String getBizCode() {
        return "b2e0675";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("钱包转账申请", "CompanyPayImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        // Only the first payment is read, because the batch size is one. An empty list makes
        // get(0) throw IndexOutOfBoundsException before any session is taken.
        PaymentInfo paymentInfo = paymentInfos.get(0);

        // The login session acquired here must be released on every path, and the finally block
        // does this even when building the XML throws.
        LoginAccess la = LoginAccessManager.searchLock();
        try {

            String token = la.getToken();

            // Packer.getHeader builds the root element carrying the token and the business code.
            // The body is appended beneath it as trans/trn-b2e0675-rq/b2e0675-rq.
            Element root = Packer.getHeader(token, "b2e0675");

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0675-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0675-rq");
            // insid carries the payment's bank batch sequence id, which is the key the b2e0676
            // query later sends to find this transfer.
            JDomUtils.addChild(rq, "insid", paymentInfo.getBankBatchSeqId());
            //付款钱包信息
            Element fractn = JDomUtils.addChild(rq, "fractn");
            JDomUtils.addChild(fractn, "payerwalletid", paymentInfo.getAccNo());
            JDomUtils.addChild(fractn, "payerwalletname", paymentInfo.getAccName());
            // No sub-wallet is ever given, so the element is sent empty.
            JDomUtils.addChild(fractn, "payersubwalletid", "");

            //收款钱包信息
            Element toactn = JDomUtils.addChild(rq, "toactn");
            JDomUtils.addChild(toactn, "payeewalletid", paymentInfo.getIncomeAccNo());
            JDomUtils.addChild(toactn, "payeewalletname", paymentInfo.getIncomeAccName());
            // The receiving account name is written twice, as payeewalletname and as payeenam.
            JDomUtils.addChild(toactn, "payeenam", paymentInfo.getIncomeAccName());
            JDomUtils.addChild(toactn, "payeewalletinstno", paymentInfo.getIncomeCnaps());

            JDomUtils.addChild(rq, "currency", "CNY");

            // The amount is rounded half-up to two decimals before formatting, so 12.345 becomes
            // "12.35" and 100 becomes "100.00".
            JDomUtils.addChild(rq, "amount", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            JDomUtils.addChild(rq, "useinf", "");
            JDomUtils.addChild(rq, "remark", paymentInfo.getExplanation());

            // The request is serialised with the charset of the current request context, and parse
            // decodes the reply with the same charset.
            String reqStr = JDomUtils.root2String(root, RequestContextUtils.getCharset());

            return reqStr;
        } finally {
            try {
                // A failure while releasing the session is discarded, so the built request string
                // is still returned.
                la.unavailableRelease();
            } catch (Exception e2) {

            }
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();

        Element root = JDomUtils.string2Root(responseStr, RequestContextUtils.getCharset());

        // Parser.parserB2eError inspects the reply and receives the payments. When it returns
        // true, the payments are returned as that call left them and the body is not read.
        boolean isError = Parser.parserB2eError(root, paymentInfos);
        if (isError) {
            return new EBBankPayResponse(paymentInfos);
        }

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0675-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The header code is handed to the current login session's checkTokenValid before any
        // state is decided.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // Any header code other than B001 leaves the outcome open. Every payment becomes UNKNOWN,
        // not FAIL, with the bank's code and message attached.
        if (!"B001".equals(rspcod)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回不确定状态码请联系银行处理。",
                            "CompanyPayImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0]), rspcod, rspmsg);
            return new EBBankPayResponse(paymentInfos);
        }

        List<Element> list = trn.getChildren("b2e0675-rs");
        // Each b2e0675-rs entry sets the state of every payment in the list, so when several
        // entries are present the last one decides. B001 gives SUCCESS, and every other code, B999
        // included, gives UNKNOWN, so this loop never produces FAIL.
        for (Element rs : list) {
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");
            if ("B001".equals(another_rspcod)) {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos
                        , PaymentState.SUCCESS
                        , ResManager.loadKDString("交易成功",
                                "CompanyPayImpl_2", "ebg-aqap-banks-boc-ecny", new Object[0])
                        , another_rspcod
                        , another_rspmsg
                );

            } else if ("B999".equals(another_rspcod)) {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos
                        , PaymentState.UNKNOWN
                        , ResManager.loadKDString("交易结果未知",
                                "CompanyPayImpl_4", "ebg-aqap-banks-boc-ecny", new Object[0])
                        , another_rspcod
                        , another_rspmsg
                );
            } else {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos
                        , PaymentState.UNKNOWN
                        , ResManager.loadKDString("交易结果未知",
                                "CompanyPayImpl_4", "ebg-aqap-banks-boc-ecny", new Object[0])
                        , another_rspcod
                        , another_rspmsg
                );
            }
        }

        return new EBBankPayResponse(paymentInfos);
    }
}
