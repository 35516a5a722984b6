/*
 * Contract for bank-specific services that query current-and-fixed transfer results.
 * queryCurrentAndFixed is a thin alias for doBiz, so a query behaves exactly as the
 * implementation's doBiz does.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IQueryCurAndFixed extends IBankServiceDesc,
        IBankService<BankCurAndFixedRequest,EBBankCurAndFixedResponse,BankCurAndFixedRequest>{
    /**
     * 定活期互转查询
     */
    default EBBankCurAndFixedResponse queryCurrentAndFixed(BankCurAndFixedRequest request) {
        return doBiz(request);
    }
}
