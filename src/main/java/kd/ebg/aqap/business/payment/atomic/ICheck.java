/*
 * Check services produce the list of rules for a payment; check simply delegates to rule, so an
 * implementation only has to supply rule.
 */
package kd.ebg.aqap.business.payment.atomic;

import java.util.List;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.Rule;
import kd.ebg.egf.common.framework.bank.api.IBankService;

public interface ICheck extends IBankService<BankPayRequest, EBBankPayResponse, PaymentInfo> {

    List<Rule> rule(PaymentInfo paymentInfo);

    default List<Rule> check(PaymentInfo paymentInfo) {
        return rule(paymentInfo);
    }
}
