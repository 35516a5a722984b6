/*
 * Connects the transfer to the payment framework. pack delegates to PayPacker and parse delegates
 * to PayParser. QueryPayImpl is named as the class that queries results after submission. The
 * business code returned here is the one PayPacker writes into the message header.
 */
package kd.ebg.aqap.banks.jshb.dc.transfer.otherbank;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * @description 付款交易
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String getDeveloper() {
        return "JohnDoe";
    }

    @Override
    public String getBizCode() {
        return "300001";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("行内对私转账", "PaymentImpl_0", "ebg-aqap-banks-jshb-dc",
            new Object[0]);
    }

    @Override
    public int getBatchSize() {
        // Sends one payment per request, which matches PayPacker reading only the first array
        // element.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // QueryPayImpl later resolves the payments this class leaves SUBMITED or UNKNOWN.
        return QueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return new PayPacker().packPay(bankPayRequest.getPaymentInfoAsArray());
    }

    /**
     * PayParser sets states through getPaymentInfoAsArray before the response is built from
     * getPaymentInfos.
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        new PayParser().parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);

        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }
}
