/*
 * Defines a bank payment service. pay runs doBiz and casts the result, while implementers provide
 * pre-call validation, a batch size and the default query class used for error lookups. Helper
 * predicates classify a payment by comparing its subBizType with BizName.Pay names, ignoring case.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IPay extends IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo>, IBankServiceDesc {


    default EBBankPayResponse pay(BankPayRequest request) {
        return (EBBankPayResponse) doBiz(request);
    }


    /**
     * 调用银行接口前的校验
     */
    void preCheckInterface(BankPayRequest request);

    /**
     * 批量付款时的笔数限制
     * (批量是付款银行提供了批量接口，想进行批量加入到此方法)
     */
    int getBatchSize();

    //默认的支持差错查询的实现类
    Class<? extends IQueryPay> defaultQueryClass();

    default boolean isCompany(PaymentInfo paymentInfo) {
        // Company when the sub type is COMPANY or the payment is not to an individual. A COMPANY
        // sub type on a payment to an individual therefore passes both isCompany and isIndividual.
        return BizName.Pay.COMPANY.name().equalsIgnoreCase(paymentInfo.getSubBizType()) || !paymentInfo.is2Individual();
    }

    default boolean isIndividual(PaymentInfo paymentInfo) {
        return paymentInfo.is2Individual() || BizName.Pay.INDIVIDUAL.name().equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    default boolean isAllocation(PaymentInfo paymentInfo) {
        return BizName.Pay.PAY_FOR_CAPITAL_ALLOCATION.name().equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    default boolean isLinkPay(PaymentInfo paymentInfo) {
        return BizName.Pay.PAY_FOR_LINKPAY.name().equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    default boolean isSalary(PaymentInfo paymentInfo) {
        // Accepts either the SALARY name or the literal pay_for_salary, ignoring case.
        return BizName.Pay.SALARY.name().equalsIgnoreCase(paymentInfo.getSubBizType()) || "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }

    default boolean isAgentPay(PaymentInfo paymentInfo) {
        return BizName.Pay.PAY_FOR_AGENTPAY.name().equalsIgnoreCase(paymentInfo.getSubBizType());
    }
    
    default boolean isIncome(PaymentInfo paymentInfo){
        return BizName.Pay.INCOME.name().equalsIgnoreCase(paymentInfo.getSubBizType());
    }

}
