/*
 * Message contract for current-and-fixed deposit requests: pack writes the bank request text, and
 * parse turns the reply for that request into a platform response.
 */
package kd.ebg.aqap.business.currentandfixed.atomic;

import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;

public interface ICurAndFixedTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankCurAndFixedRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankCurAndFixedResponse parse(BankCurAndFixedRequest request, String response);
}
