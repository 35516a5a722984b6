/*
 * Declares the pack and parse steps that AbstractBalanceStatementImpl.doBiz calls around the bank
 * exchange.
 */
package kd.ebg.aqap.business.balancereconciliation.atomic;

import kd.ebg.aqap.business.balancereconciliation.bank.BankBalanceStatementRequest;
import kd.ebg.aqap.business.balancereconciliation.bank.EBBankBalanceStatementResponse;

/**
 * The request passed to parse is the one given to pack.
 */
public interface IBalanceStatementTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankBalanceStatementRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankBalanceStatementResponse parse(BankBalanceStatementRequest request, String response);
}
