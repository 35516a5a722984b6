/*
 * Gives a bank service for buying financing a named entry point, buyFinancing, that forwards to
 * doBiz.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IBuyFinancing extends IBankService<BankFinancingRequest, EBBankFinancingResponse, BankFinancingRequest>, IBankServiceDesc {
    /**
     * Adds no logic; the result and any exception come from the implementation's doBiz.
     */
    default EBBankFinancingResponse buyFinancing(BankFinancingRequest request) {
        return doBiz(request);
    }
}
