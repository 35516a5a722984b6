/*
 * Sends a same-bank transfer for one payment at a time. match picks the payments this class
 * accepts, pack builds the bank message through PackPay, and parse records the bank's reply on the
 * payments through PayParser. The final result is then looked up by CompanyPayQueryImpl. Both
 * helper fields hold no state, so one instance per object serves every call.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CompanyPayImpl extends AbstractPayImpl implements IPay {
    PackPay payPacker = new PackPay();
    PayParser payParser = new PayParser();

    @Override
    public int getBatchSize() {
        // A batch of one matches PackPay, which packs only the first payment in the array.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyPayQueryImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "YQ265";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("行内转账","CompanyPayImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {

        // An allocation payment counts only when the configured allocation type is exactly
        // "Company". For example, "pay_for_capital_allocation" under any other type gives false,
        // even between accounts at the same bank.
        boolean isAllocation = "pay_for_capital_allocation".equals(paymentInfo.getSubBizType())
                && "Company".equals(BankBusinessConfig.getAllocationType());

        boolean isPay = "pay".equals(paymentInfo.getSubBizType());

        // A plain "pay" or an accepted allocation still needs both accounts at the same bank.
        return (isAllocation || isPay) && paymentInfo.is2SameBank();
    }

    @Override
    public String pack(BankPayRequest requestData) {
        int size = requestData.getPaymentInfos().size();
        // The array is sized to the list, so it holds exactly the request's payments in list
        // order.
        return payPacker.packPay(requestData.getPaymentInfos().toArray(new PaymentInfo[size]));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest requestData, String response) {
        int size = requestData.getPaymentInfos().size();
        return payParser.parsePay(requestData.getPaymentInfos().toArray(new PaymentInfo[size]), response);
    }

}
