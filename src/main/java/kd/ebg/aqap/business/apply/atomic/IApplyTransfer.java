/*
 * Contract for a bank's apply transfer: pack builds the bank message from the request, and parse
 * turns the bank's raw reply for that same request into the platform response.
 */
package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;

public interface IApplyTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankApplyRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankApplyResponse parse(BankApplyRequest request, String response);
}
