/*
 * Packs and parses a single cross-bank transfer. pack takes the first payment and builds a header
 * from the business code and the payment's bank detail serial id. It adds a BODY with the payer
 * account, the currency, the payee account, the payee's bank number, the amount and the
 * explanation, then serializes it in the context charset. parse hands the reply to CommonPayParser
 * and returns the request's own payment list. Later status checks go through the shared
 * QueryPaymentImpl. match accepts ordinary payments, and salary-typed payments that UseConvertor
 * does not treat as salary, but only when the payee is not at the same bank.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment.inter;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.payment.CommonPayParser;
import kd.ebg.aqap.banks.scnx.dc.services.payment.QueryPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class InterBankPaymentImpl extends AbstractPayImpl implements IPay {
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public int getBatchSize() {
        // Only the first payment is packed, so each request must carry exactly one payment.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfoList = bankPayRequest.getPaymentInfos();
        // An empty payment list makes get(0) throw IndexOutOfBoundsException.
        PaymentInfo paymentInfo = paymentInfoList.get(0);

        // The serial id goes into the header here, rather than into a BIZFLOW body element as in
        // the allocation payment.
        Element root = CommonPacker.packHeader(this.getBizCode(), paymentInfo.getBankDetailSeqId());

        // RCV_ACT_OPN_ACCT_BNK_BNK_NO takes the payee's CNAPS bank number, which a cross-bank
        // transfer needs. CUR_CD takes the payment's own currency, and REMRK is always sent empty.
        Element body = JDomUtils.addChild(root, "BODY");
        // 付款企业账户账号
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());
        // 付款企业账户户名
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());
        // 币种
        JDomUtils.addChild(body, "CUR_CD", paymentInfo.getCurrency());
        // 收款账号
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", paymentInfo.getIncomeAccNo());
        // 收款户名
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", paymentInfo.getIncomeAccName());
        // 收款开户行行号 跨行号
        JDomUtils.addChild(body, "RCV_ACT_OPN_ACCT_BNK_BNK_NO", paymentInfo.getIncomeCnaps());
        // 交易金额
        JDomUtils.addChild(body, "TX_AMT", paymentInfo.getAmount().toString());
        // 用途描述
        JDomUtils.addChild(body, "TX_USAGE_COMNT", paymentInfo.getExplanation());
        // 附言
        JDomUtils.addChild(body, "REMRK", "");

        String encoding = RequestContextUtils.getCharset();

        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        CommonPayParser parser = new CommonPayParser();
        // Any return value from parsePay is ignored. The response wraps the request's payment
        // list.
        parser.parsePay(request, responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        // This code is written into the request header by CommonPacker.packHeader.
        return "TC003";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账","InterBankPaymentImpl_0",
                "ebg-aqap-banks-scnx-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        String subBizType = paymentInfo.getSubBizType();
        // A sub type of "pay" with a payee at another bank gives true. A sub type of
        // "pay_for_salary" gives true only when isSalary returns false. Any payment whose
        // is2SameBank is true gives false, and a null sub type gives false.
        return ("pay".equals(subBizType)
                || ("pay_for_salary".equals(subBizType) && !UseConvertor.isSalary(paymentInfo)))
                && !paymentInfo.is2SameBank();
    }
}
