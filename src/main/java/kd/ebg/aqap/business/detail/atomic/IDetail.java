/*
 * Marks a bank service as today's detail query. detail simply delegates to doBiz, so implementers
 * only provide the IBankService methods.
 */
package kd.ebg.aqap.business.detail.atomic;

import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

public interface IDetail extends IBankService<BankDetailRequest, EBBankDetailResponse, BankDetailRequest>, IBankServiceDesc {
    default EBBankDetailResponse detail(BankDetailRequest request) {
        return doBiz(request);
    }
}
