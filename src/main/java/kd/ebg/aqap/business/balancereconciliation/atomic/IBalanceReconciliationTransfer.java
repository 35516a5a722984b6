/*
 * Declares the two bank-specific steps that AbstractBalanceReconciliationImpl.doBiz calls, pack
 * before sending and parse after receiving.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceReconciliationResponse;

/**
 * parse is given the same request that pack received.
 */
public interface IBalanceReconciliationTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankBalanceReconciliationRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankBalanceReconciliationResponse parse(BankBalanceReconciliationRequest request, String response);
}
