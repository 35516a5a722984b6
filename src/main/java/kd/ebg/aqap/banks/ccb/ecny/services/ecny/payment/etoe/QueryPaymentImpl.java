/*
 * Registers the NWXM06 wallet-journal status query with the framework, packing through
 * QueryPayPacker and parsing through QueryPayParser one payment at a time. Both PaymentImpl
 * classes return it from defaultQueryClass, so transfers and top-ups share it.
 */
package kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {
    /**
     * A batch size of 1 matches QueryPayPacker and QueryPayParser, which only handle the first
     * payment.
     */
    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "devuser ";
    }

    @Override
    public String getBizCode() {
        return "NWXM06";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("NWXM06钱包流水交易状态查询", "QueryPaymentImpl_0", "ebg-aqap-banks-ccb-ecny", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        return new QueryPayPacker().packQueryPay(request.getPaymentInfoAsArray());
    }

    /**
     * QueryPayParser sets the state on the request's payment, and the returned response wraps
     * request.getPaymentInfos().
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        new QueryPayParser().parseQueryPay(request.getPaymentInfoAsArray(), responseStr);
        return new EBBankPayResponse(request.getPaymentInfos());
    }
}
