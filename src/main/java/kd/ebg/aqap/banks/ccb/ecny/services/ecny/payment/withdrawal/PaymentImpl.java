/*
 * Plugs the wallet withdrawal (NWXM04) into the payment framework. pack builds the request with
 * PayPacker, and parse lets PayParser update the payments in place before wrapping them in the
 * response. Status follow-up is handed to the query class from the etoe package.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.withdrawal;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe.QueryPaymentImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentImpl
        extends AbstractPayImpl
        implements IPay {
    /**
     * Kept at one so each request carries one payment, as PayPacker requires.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    public String getDeveloper() {
        return "dev_one";
    }

    public String getBizCode() {
        return "NWXM04";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("NWXM04钱包提现", "PaymentImpl_2", "ebg-aqap-banks-ccb-ecny", new Object[0]);
    }


    /**
     * Never matches by itself; PretreatmentImpl picks this class by name when the explanation
     * contains the bank-deposit keyword.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }


    public String pack(BankPayRequest request) {
        return new PayPacker().packPay(request.getPaymentInfoAsArray());
    }


    /**
     * PayParser writes states straight onto the PaymentInfo objects, so the response built here
     * from the request's list already carries them.
     */
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        new PayParser().parsePay(request.getPaymentInfoAsArray(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
