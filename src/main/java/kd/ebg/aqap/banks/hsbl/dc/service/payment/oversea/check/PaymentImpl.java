/*
 * Plugs cheque payment submission into the payment framework. pack turns the request's payments
 * into a message with PayPacker, and parse lets PayParser set their states in place and returns
 * the same objects. defaultQueryClass names CheckQueryPayImpl for later status queries.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class PaymentImpl extends AbstractPayImpl {
    @Override
    public String getDeveloper() {
        return "example_dev";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公支付", "PaymentImpl_12", "ebg-aqap-banks-hsbl-dc");
    }

    @Override
    public int getBatchSize() {
        // The batch size comes from BankBusinessConfig, unlike the fixed ten of the status query.
        return BankBusinessConfig.getBatchNumber();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CheckQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String packed = new PayPacker().packPay(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]));
        return packed;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] infos = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        // infos shares its elements with the request list, so the response carries the parsed
        // states.
        new PayParser().parsePay(infos, rspStr);
        return new EBBankPayResponse(Arrays.asList(infos));
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // No payment is ever matched, whatever its fields hold.
        return false;
    }

}
