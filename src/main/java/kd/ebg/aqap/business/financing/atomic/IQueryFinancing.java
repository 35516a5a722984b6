/*
 * Gives a bank service for financing detail queries a named entry point, queryFinancing, that
 * forwards to doBiz with the detail request types.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IQueryFinancing extends IBankService<BankQueryFinancingDetailRequest, EBBankQueryFinancingDetailResponse, BankQueryFinancingDetailRequest>, IBankServiceDesc {
    /**
     * Adds no logic; the result and any exception come from the implementation's doBiz.
     */
    default EBBankQueryFinancingDetailResponse queryFinancing(BankQueryFinancingDetailRequest request) {
        return doBiz(request);
    }
}
