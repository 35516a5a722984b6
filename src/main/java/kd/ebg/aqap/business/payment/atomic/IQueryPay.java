/*
 * Defines the error-lookup query service. queryPay runs doBiz and casts the result. A service
 * matches a payment only when its own class name equals the payment's query implementation class
 * name, ignoring case.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

/**
 * 查询付款银行服务接口(差错查询)
 */
public interface IQueryPay extends IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo>, IBankServiceDesc {
    default EBBankPayResponse queryPay(BankPayRequest request) {
        return (EBBankPayResponse) doBiz(request);
    }

    int getBatchSize();

    @Override
    default boolean match(PaymentInfo paymentInfo) {
        return this.getClass().getName().equalsIgnoreCase(paymentInfo.getQueryImplClassName());
    }
}
