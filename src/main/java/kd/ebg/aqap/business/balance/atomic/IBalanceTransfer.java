/*
 * Balance-query message contract: pack builds the bank request text, and parse reads the bank's
 * reply for that same request back into a platform response.
 */
package kd.ebg.aqap.business.balance.atomic;

import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;

public interface IBalanceTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankBalanceRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankBalanceResponse parse(BankBalanceRequest request, String response);
}
