/*
 * Contract for the step that resolves which adapter class handles a current-and-fixed record
 * before the record is sent to a bank.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface ICurAndFixedPretreat extends IBankServiceDesc,
        IBankService<BankCurAndFixedRequest, EBBankCurAndFixedResponse,CurAndFixedInfo> {
    void completeBusiImplInfo(CurAndFixedInfo curAndFixedInfo);
    /**
     * By default, appending data consists only of resolving the implementation class on the
     * record.
     */
    default void appendData(CurAndFixedInfo curAndFixedInfo) {
        completeBusiImplInfo(curAndFixedInfo);
    }
}
