/*
 * Contract for payment status queries, with the same shape as IPayTransfer: pack builds the query
 * message and parse reads the reply into an EBBankPayResponse.
 */
package kd.ebg.aqap.business.payment.atomic;

import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

public interface IQueryPayTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankPayRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankPayResponse parse(BankPayRequest request, String response);
}
