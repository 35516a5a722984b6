/*
 * Plugs the NWXM05 wallet transfer into the payment framework. pack hands the request's payments
 * to PayPacker, and parse hands the reply to PayParser, which writes the state onto the payment.
 * defaultQueryClass ties later status checks to QueryPaymentImpl.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentImpl extends AbstractPayImpl implements IPay {
    /**
     * A batch size of 1 matches PayPacker, which rejects more than one payment per request.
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
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "NWXM05";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("NWXM05DC/EP钱包通用转款交易", "PaymentImpl_0", "ebg-aqap-banks-ccb-ecny", new Object[0]);
    }

    /**
     * Returns false for every payment, whatever its content.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public String pack(BankPayRequest request) {
        return new PayPacker().packPay(request.getPaymentInfoAsArray());
    }

    /**
     * PayParser records the result on the request's payment, and the returned response wraps
     * request.getPaymentInfos().
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        new PayParser().parsePay(request.getPaymentInfoAsArray(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
