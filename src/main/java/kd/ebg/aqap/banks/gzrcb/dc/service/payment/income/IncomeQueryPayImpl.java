/*
 * Queries the outcome of YQ283 capital allocation payments submitted by IncomePayImpl. pack builds
 * the query message through QueryPayPacker from the request's payments. parse passes the same
 * array and the bank's reply to QueryPayParser, which sets each payment's final state.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.income;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class IncomeQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    QueryPayPacker queryPayPacker = new QueryPayPacker();
    QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        // One payment per query, matching the batch size on the submitting side.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "YQ283";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("资金归集",
                "IncomeQueryPayImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        int size = request.getPaymentInfos().size();
        return queryPayPacker.packQueryPay(request.getPaymentInfos().toArray(new PaymentInfo[size]));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String bankResponseStr) {
        int size = request.getPaymentInfos().size();
        // The parser updates the payment objects in place and returns them inside the response.
        return queryPayParser.parseQueryPay(request.getPaymentInfos().toArray(new PaymentInfo[size]),
                bankResponseStr);
    }
}
