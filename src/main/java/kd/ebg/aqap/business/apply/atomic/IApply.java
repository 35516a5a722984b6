/*
 * Service contract for one bank's signing application. apply is a named entry point that simply
 * runs doBiz, and async returns false, marking the service as synchronous.
 */
package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IApply extends IBankServiceDesc, IBankService<BankApplyRequest, EBBankApplyResponse, BankApplyRequest> {

    /**
     * CancelApplyMethod calls this method. Subclasses of AbstractApplyImpl supply doBiz.
     */
    default EBBankApplyResponse apply(BankApplyRequest applyRequest) {
        return doBiz(applyRequest);
    }

    default boolean async() {
        return false;
    }
}
