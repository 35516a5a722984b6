/*
 * Declares the bank-specific pack and parse steps that
 * AbstractQueryBalanceReconciliationImpl.doBiz calls before sending and after receiving.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankQueryBalanceReconciliationRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankQueryBalanceReconciliationResponse;

/**
 * parse receives both the original request and the raw reply text.
 */
public interface IQueryBalanceReconciliationTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankQueryBalanceReconciliationRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankQueryBalanceReconciliationResponse parse(BankQueryBalanceReconciliationRequest request, String response);
}
