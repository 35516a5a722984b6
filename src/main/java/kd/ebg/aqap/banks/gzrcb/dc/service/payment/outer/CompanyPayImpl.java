/*
 * Sends one cross-bank transfer per request to this bank. match decides which payments it takes.
 * pack turns the single payment into a signed request through PayPacker, and parse maps the bank's
 * reply through PayParser to a submitted or unknown state. Final results come later from
 * CompanyPayQueryImpl, which is named here as the default query.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.outer;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.BankBusinessConfig;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 跨行转账
 */ 
public class CompanyPayImpl extends AbstractPayImpl implements IPay {
    PayPacker payPacker = new PayPacker();
    PayParser payParser = new PayParser();

    @Override
    public int getBatchSize() {
        // One payment per request, which PayPacker relies on because it reads only the first array
        // element.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return CompanyPayQueryImpl.class;
    }

    @Override
    public String getDeveloper() {
        return "kiki";
    }

    @Override
    public String getBizCode() {
        return "YQ266";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账","CompanyPayImpl_1","ebg-aqap-banks-gzrcb-dc",new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        //划转类型切换,两种形式，1种：跨行转账   2种：行内转账
        boolean isAllocationBiz = "pay_for_capital_allocation".equals(paymentInfo.getSubBizType()) && "Company".equals(BankBusinessConfig.getAllocationType());

        boolean isSubBizType = "pay".equals(paymentInfo.getSubBizType());
        return (isAllocationBiz || isSubBizType) && !paymentInfo.is2SameBank();
    }

    @Override
    public String pack(BankPayRequest request) {
        int size = request.getPaymentInfos().size();
        return payPacker.packPay(request.getPaymentInfos().toArray(new PaymentInfo[size]));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        int size = request.getPaymentInfos().size();
        return payParser.parsePay(request.getPaymentInfos().toArray(new PaymentInfo[size]), responseStr);
    }
}
