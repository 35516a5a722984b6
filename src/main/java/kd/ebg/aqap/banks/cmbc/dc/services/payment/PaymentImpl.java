/*
 * Sends one CMBC transfer for any payment that isSalary does not flag. pack hands the single
 * PaymentInfo to PaymentPacker with the transfer code and a payee type. parse lets PaymentParser
 * record the reply on that same PaymentInfo. The outcome is followed up through QueryPaymentImpl,
 * the default query class, and both use Packer's request path.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 民生银行单笔转账：同行、跨行（同城/异地、小额/大额/超级网银由 localFlag 区分）
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {

    public static final String TRN_CODE = "transfer";

    /**
     * Batch size 1 fits pack and parse, which only read element 0 of the payment list.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return !isSalary(paymentInfo);
    }

    @Override
    public String pack(BankPayRequest request) {
        PaymentInfo paymentInfo = request.getPaymentInfos().get(0);
        // 收款方类型：1-对公，2-对私
        return PaymentPacker.packPayMsg(paymentInfo, TRN_CODE, paymentInfo.is2Individual() ? "2" : "1");
    }

    /**
     * The response wraps the request's own payment list, so whatever parsePay records on that
     * PaymentInfo is what gets returned.
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        PaymentParser.parsePay(request.getPaymentInfos().get(0), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "sample developer";
    }

    @Override
    public String getBizCode() {
        return TRN_CODE;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔转账", "PaymentImpl_0", "ebg-aqap-banks-cmbc-dc", new Object[0]);
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        factory.setUri(Packer.getURL());
    }
}
