/*
 * Contract for bank financing plugins: pack turns a BankFinancingRequest into the bank's message
 * text, and parse maps the bank's reply back to an EBBankFinancingResponse.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankFinancingRequest;
import kd.ebg.aqap.business.financing.bank.EBBankFinancingResponse;

public interface IFinancingTransfer {

    /**
     * 拼写接口要求的报文
     */
    String pack(BankFinancingRequest request);

    /**
     * 解析银行端的报文为平台能识别的数据
     */
    EBBankFinancingResponse parse(BankFinancingRequest request, String response);
}
