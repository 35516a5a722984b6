/*
 * Holds the bank-specific halves of a financing detail query. AbstractQueryFinancingImpl sends the
 * text from pack to the bank and passes the reply text to parse.
 */
package kd.ebg.aqap.business.financing.atomic;

import kd.ebg.aqap.business.financing.bank.BankQueryFinancingDetailRequest;
import kd.ebg.aqap.business.financing.bank.EBBankQueryFinancingDetailResponse;

public interface IQueryFinancingTransfer {
    String pack(BankQueryFinancingDetailRequest request);

    EBBankQueryFinancingDetailResponse parse(BankQueryFinancingDetailRequest request, String responseStr);

}
