/*
 * Service contract for querying one bank's signing result. queryApply is the entry point that
 * QueryApplyMethod calls, and it runs doBiz directly. async returns false, marking the query as
 * synchronous.
 */
package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;

// 查询签约的原子节点属于申请模块的。
public interface IQueryApply extends IBankServiceDesc,
    IBankService<BankQueryApplyRequest, EBBankQueryApplyResponse, BankQueryApplyRequest> {

    default EBBankQueryApplyResponse queryApply(BankQueryApplyRequest requestParam) {
        return doBiz(requestParam);
    }

    default boolean async() {
        return false;
    }
}
