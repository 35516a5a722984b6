/*
 * Entry point for ACH payments. It takes its batch size from BankBusinessConfig and names
 * AchQueryPayImpl as the class that later queries the results. pack and parse copy the request's
 * payment list into an array and delegate to PayPacker and PayParser. match always returns false.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach;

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
    public int getBatchSize() {
        // Unlike the query side's fixed 10, the submit batch size is read from configuration on
        // each call.
        return BankBusinessConfig.getBatchNumber();
    }

    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Results of payments sent here are followed up through AchQueryPayImpl.
        return AchQueryPayImpl.class;
    }

    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公支付", "PaymentImpl_12", "ebg-aqap-banks-hsbl-dc",
                                       new Object[0]);
    }

    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] paymentInfoArray = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        String s = new PayPacker().packPay(paymentInfoArray);
        return s;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspMsg) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] paymentInfoArray = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        // PayParser updates the array's PaymentInfo objects in place. Arrays.asList then wraps
        // those same objects, so the response carries the states it set.
        new PayParser().parsePay(paymentInfoArray, rspMsg);
        return new EBBankPayResponse(Arrays.asList(paymentInfoArray));
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Returns false for every payment.
        return false;
    }
}
