/*
 * Contract for querying an apply transfer result: pack builds the query message from the request,
 * and parse maps the bank's raw reply for that request into the platform response.
 */
package kd.ebg.aqap.business.apply.atomic;

import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;

public interface IQueryApplyTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankQueryApplyRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankQueryApplyResponse parse(BankQueryApplyRequest request, String response);
}
