/*
 * Submits a capital allocation payment as bank transaction YQ283, one payment per request. pack
 * turns the request's payments into an array for PayPacker, which builds the signed message. parse
 * hands the bank's reply and the same array to PayParser, which marks the payments submitted or
 * unknown. Final results come through IncomeQueryPayImpl.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.income;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class IncomePayImpl extends AbstractPayImpl implements IPay {
    PayPacker payPacker = new PayPacker();
    PayParser payParser = new PayParser();

    @Override
    public int getBatchSize() {
        // A batch size of one matches PayPacker, which reads only the first element of the array.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return IncomeQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "YQ283";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("资金归集",
                "IncomePayImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Both conditions must hold; with allocation type Company, PretreatmentImpl routes these
        // payments to the ordinary company pay implementations instead.
        return "pay_for_capital_allocation".equals(paymentInfo.getSubBizType())
                && "Allocation".equals(BankBusinessConfig.getAllocationType());
    }

    @Override
    public String pack(BankPayRequest request) {
        int size = request.getPaymentInfos().size();
        // The array is sized exactly to the list, so toArray fills it in list order without
        // reallocating.
        return payPacker.packPay(request.getPaymentInfos().toArray(new PaymentInfo[size]));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String bankResponseStr) {
        int size = request.getPaymentInfos().size();
        return payParser.parsePay(request.getPaymentInfos().toArray(new PaymentInfo[size]),
                bankResponseStr);
    }
}
