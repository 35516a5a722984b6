/*
 * Contract for bank-specific current-and-fixed transfer services. currentAndFixed just runs doBiz,
 * and implementations also supply a batch size and, optionally, a cancel-notice class name.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface ICurAndFixed extends IBankServiceDesc,
        IBankService<BankCurAndFixedRequest, EBBankCurAndFixedResponse, BankCurAndFixedRequest> {
    /**
     * 定活期互转
     */
    default EBBankCurAndFixedResponse currentAndFixed(BankCurAndFixedRequest request) {
        return doBiz(request);
    }


    int getBatchSize();

    /**
     * Defaults to null, so implementations without cancel-notice handling need not override it.
     */
    default String getCancelNoticeClassName(){
        return null;
    };
}
