/*
 * Sends a digital-currency exchange request under business code b2e0672, moving funds between a
 * wallet and a bank account. The direction of the exchange is chosen from the payment's
 * explanation text. pack builds the XML from the first payment with a token from the shared login
 * session, which is released in finally. parse maps each result entry's transstatus to SUCCESS,
 * FAIL or UNKNOWN. The batch size is one, and status checks are delegated to CompanyQueryPayImpl.
 */
package kd.ebg.aqap.banks.boc.ecny.service.payment.recharge;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.Packer;
import kd.ebg.aqap.banks.boc.ecny.service.Parser;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccess;
import kd.ebg.aqap.banks.boc.ecny.service.login.LoginAccessManager;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 数币兑换申请，向银行发起兑出/兑回数字人民币请求；报文只取第一笔付款。
 */
public class IndividualPayImpl extends AbstractPayImpl implements IPay {


    @Override
    public void configFactory(ConnectionFactory factory) {
        // 接口服务地址
        factory.setUri("/B2EC/E2BServlet");
    }

    /**
     * One payment is sent per request, since pack reads only paymentInfos.get(0).
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    /**
     * Status checks reuse the wallet query b2e0676, which finds the payment by the same insid that
     * pack writes.
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "wang wei";
    }

    @Override
    public String getBizCode() {
        return "b2e0672";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数币兑换申请(对公)，向银行发起兑出/兑回数字人民币请求",
                "IndividualPayImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]);
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        // Unlike the other pack methods, the session is taken before the list is read. An empty
        // list or an unrecognised explanation therefore still reaches the finally block that
        // releases the session.
        LoginAccess la = LoginAccessManager.searchLock();
        try {
            List<PaymentInfo> paymentInfos = request.getPaymentInfos();
            PaymentInfo paymentInfo = paymentInfos.get(0);
            // The explanation is used twice: it selects exchangetype below and is also sent
            // unchanged as remark. A null explanation makes indexOf throw NullPointerException.
            String eFlag = paymentInfo.getExplanation();

            String token = la.getToken();
            Element root = Packer.getHeader(token, "b2e0672");

            Element trans = JDomUtils.addChild(root, "trans");
            Element trn = JDomUtils.addChild(trans, "trn-b2e0672-rq");
            Element rq = JDomUtils.addChild(trn, "b2e0672-rq");

            JDomUtils.addChild(rq, "insid", paymentInfo.getBankBatchSeqId());
            // 兑换类型由摘要决定：0 充值，1 存银行
            if (eFlag.indexOf(ResManager.loadKDString("数币充值","IndividualPayImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0])) != -1) {
                // Matching is by substring of the localised text, and the recharge text is tested
                // first. An explanation containing both phrases therefore yields 0.
                JDomUtils.addChild(rq, "exchangetype", "0");
            } else if (eFlag.indexOf(ResManager.loadKDString("数币存银行","IndividualPayImpl_2", "ebg-aqap-banks-boc-ecny", new Object[0])) != -1) {
                JDomUtils.addChild(rq, "exchangetype", "1");
            } else {
                // Any other explanation aborts packing with a service exception, so nothing is
                // sent to the bank, and the session is still released in finally.
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("请检查数字人民币业务是否正确.",
                        "IndividualPayImpl_3", "ebg-aqap-banks-boc-ecny", new Object[0]));
            }

            JDomUtils.addChild(rq, "walletid", paymentInfo.getAccNo());
            JDomUtils.addChild(rq, "walletname", paymentInfo.getAccName());
            JDomUtils.addChild(rq, "acctno", paymentInfo.getIncomeAccNo());
            JDomUtils.addChild(rq, "actname", paymentInfo.getIncomeAccName());
            // The account type is the same fixed value for every request, whatever the receiving
            // account is.
            JDomUtils.addChild(rq, "acctype", "AT04");
            JDomUtils.addChild(rq, "bankname", paymentInfo.getBankName());
            // bankcode takes the receiving CNAPS code, while bankname comes from the payment's own
            // bank name.
            JDomUtils.addChild(rq, "bankcode", paymentInfo.getIncomeCnaps());


            // The amount is rounded half-up to two decimals, so 0.005 becomes "0.01" and 7 becomes
            // "7.00".
            JDomUtils.addChild(rq, "txnamt", paymentInfo.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            JDomUtils.addChild(rq, "remark", paymentInfo.getExplanation());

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

        // When the error check returns true, the payments are returned as it left them and the
        // body is not read.
        boolean isError = Parser.parserB2eError(root, paymentInfos);
        if (isError) {
            return new EBBankPayResponse(paymentInfos);
        }

        Element trans = root.getChild("trans");
        Element trn = trans.getChild("trn-b2e0672-rs");
        Element status = trn.getChild("status");
        String rspcod = status.getChildTextTrim("rspcod");
        String rspmsg = status.getChildTextTrim("rspmsg");

        // The header code goes to the current login session's token check before any state is set.
        LoginAccessManager.searchLock().checkTokenValid(rspcod);

        // A header code other than B001 marks all payments UNKNOWN and attaches the bank's code
        // and message.
        if (!"B001".equals(rspcod)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString("银行返回不确定状态码请联系银行处理。",
                            "IndividualPayImpl_4", "ebg-aqap-banks-boc-ecny", new Object[0]), rspcod, rspmsg);
            return new EBBankPayResponse(paymentInfos);
        }

        List<Element> list = trn.getChildren("b2e0672-rs");
        for (Element rs : list) {
            Element another_status = rs.getChild("status");
            String another_rspcod = another_status.getChildTextTrim("rspcod");
            String another_rspmsg = another_status.getChildTextTrim("rspmsg");
            // In this loop the entry's transstatus, not its rspcod, picks the state, and the
            // entry's rspcod and rspmsg are only recorded. A gives SUCCESS and B gives FAIL.
            // Anything else gives UNKNOWN, including a missing element (getChildText returns null)
            // or an untrimmed value such as " A ". Each entry applies to every payment, so the
            // last entry decides.
            String transstatus = rs.getChildText("transstatus");
            if ("A".equals(transstatus)) {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos
                        , PaymentState.SUCCESS
                        , ResManager.loadKDString("交易成功",
                                "IndividualPayImpl_5", "ebg-aqap-banks-boc-ecny", new Object[0])
                        , another_rspcod
                        , another_rspmsg
                );

            } else if ("B".equals(transstatus)) {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos
                        , PaymentState.FAIL
                        , ResManager.loadKDString("交易失败",
                                "IndividualPayImpl_6", "ebg-aqap-banks-boc-ecny", new Object[0])
                        , another_rspcod
                        , another_rspmsg
                );
            } else {
                EBGBusinessUtils.setPaymentState(
                        paymentInfos
                        , PaymentState.UNKNOWN
                        , ResManager.loadKDString("交易结果未知",
                                "IndividualPayImpl_7", "ebg-aqap-banks-boc-ecny", new Object[0])
                        , another_rspcod
                        , another_rspmsg
                );
            }
        }

        return new EBBankPayResponse(paymentInfos);
    }
}
