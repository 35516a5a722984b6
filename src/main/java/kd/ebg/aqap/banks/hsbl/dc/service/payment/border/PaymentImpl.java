/*
 * Runs cross-border batch payments. The batch size comes from configuration. PayPacker builds the
 * request, and PayParser writes states into the same PaymentInfo objects that the response then
 * wraps. BorderQueryPayImpl is named as the query class used to follow up the results.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.border;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 汇升-国际支付实现类
 *
 */
public class PaymentImpl extends AbstractPayImpl {

    @Override
    public int getBatchSize() {
        // The batch size is configurable, unlike the fixed ten used by BorderQueryPayImpl.
        return BankBusinessConfig.getBatchNumber();
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Links this payment type to BorderQueryPayImpl, which queries the results of payments
        // submitted here.
        return BorderQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> ps = bankPayRequest.getPaymentInfos();
        PaymentInfo[] paymentInfos = ps.toArray(new PaymentInfo[ps.size()]);
        PayPacker packer = new PayPacker();
        String requestBodyContent = packer.packPay(paymentInfos);
        return requestBodyContent;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest paymentRequest, String responseContent) {
        List<PaymentInfo> ps = paymentRequest.getPaymentInfos();
        PaymentInfo[] paymentInfos = ps.toArray(new PaymentInfo[ps.size()]);
        PayParser parser = new PayParser();
        // parsePay mutates the array elements, so the response is built from the same array
        // afterwards.
        parser.parsePay(paymentInfos, responseContent);
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("pp支付", "PaymentImpl_10", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
    @Override
    public String getDeveloper() {
        return "devuser";
    }

}
