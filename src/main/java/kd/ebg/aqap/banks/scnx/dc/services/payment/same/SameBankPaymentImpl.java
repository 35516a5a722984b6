/*
 * Builds and reads the same-bank transfer message for this bank channel, one payment per request.
 * match accepts ordinary payments, and salary-type payments that UseConvertor does not treat as
 * salary, but only when the payee is at the same bank. pack wraps the first PaymentInfo's payer,
 * payee, currency, amount and usage fields in a BODY under the shared CommonPacker header, and
 * serializes it in the request charset. configFactory advertises that same charset in
 * Content-Type. parse passes the reply to CommonPayParser and returns the request's own payment
 * infos, and QueryPaymentImpl is the class named for later status queries.
 */
package kd.ebg.aqap.banks.scnx.dc.services.payment.same;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.payment.CommonPayParser;
import kd.ebg.aqap.banks.scnx.dc.services.payment.QueryPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.utils.CommonPacker;
import kd.ebg.aqap.banks.scnx.dc.services.utils.ScnxConstants;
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

public class SameBankPaymentImpl extends AbstractPayImpl implements IPay {
    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Uses the same RequestContextUtils charset that pack serializes with, so the declared
        // encoding matches the bytes sent.
        factory.setHttpHeader("Content-Type", "text/xml;charset=" + RequestContextUtils.getCharset());
        // The endpoint comes from the bank parameter "exchangeUri" rather than the factory
        // default.
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
    }

    @Override
    public int getBatchSize() {
        // One payment per message; pack depends on this because it reads only index 0 of the
        // payment list.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // An empty payment list would throw IndexOutOfBoundsException here; with batch size 1, any
        // further entries would never be packed.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);
        // The payment's bank detail sequence id becomes the header's CHNL_SN, so that serial, not
        // a generated one, identifies this transfer.
        Element root = CommonPacker.packHeader(getBizCode(), paymentInfo.getBankDetailSeqId());//包头

        Element body = JDomUtils.addChild(root, "BODY");
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NO", paymentInfo.getAccNo());//付款方账号
        JDomUtils.addChild(body, "PAY_PTY_ACCT_NM", paymentInfo.getAccName());//付款方名称
        JDomUtils.addChild(body, "CUR_CD", paymentInfo.getCurrency());//币种
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NO", paymentInfo.getIncomeAccNo());//收款方账号
        JDomUtils.addChild(body, "RCV_PTY_ACCT_NM", paymentInfo.getIncomeAccName());//收款方名称
        // A null amount would throw NullPointerException at toString.
        JDomUtils.addChild(body, "TX_AMT", paymentInfo.getAmount().toString());//交易金额
        JDomUtils.addChild(body, "TX_USAGE_COMNT", paymentInfo.getExplanation());//用途
        // The remark element is always sent, but always empty.
        JDomUtils.addChild(body, "REMRK", "");

        String encoding = RequestContextUtils.getCharset();
        return JDomUtils.root2String(root, encoding);
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        // Prepare to return results 准备好返回结果
        new CommonPayParser().parsePay(request, responseStr);

        // parsePay's return value is discarded, so the response simply wraps the same PaymentInfo
        // list the request carried in.
        return new  EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        // This code (TC002) is also written into the header's TX_NO by pack.
        return ScnxConstants.TRANS_CODE_SAME_PAY;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("行内转账", "SameBankPaymentImpl_0", "ebg-aqap-banks-scnx-dc");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // For example, subBizType "pay_for_salary" with isSalary true gives false, as does "pay"
        // to a payee at another bank.
        return ("pay".equals(paymentInfo.getSubBizType())
                || ("pay_for_salary".equals(paymentInfo.getSubBizType()) && !UseConvertor.isSalary(paymentInfo)))
                && paymentInfo.is2SameBank();
    }

}
