/*
 * Looks up the outcome of payments sent by CompanyPayImpl, one payment per query. pack delegates
 * to QueryPayPakcer and parse to QueryPayParser, which sets each payment's state from the bank's
 * reply. The two helper fields hold no state of their own.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CompanyPayQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    QueryPayPakcer queryPayPacker = new QueryPayPakcer();
    QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        // One payment per query, in step with the one-payment submit batches of CompanyPayImpl.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("资金归集","CompanyPayQueryImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest requestData) {
        int size = requestData.getPaymentInfos().size();
        return queryPayPacker.packQueryPay(requestData.getPaymentInfos().toArray(new PaymentInfo[size]));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest requestData, String response) {
        int size = requestData.getPaymentInfos().size();
        // Payments are passed in list order, and the parser sets their states in place.
        return queryPayParser.parseQueryPay(requestData.getPaymentInfos().toArray(new PaymentInfo[size]), response);
    }
}
