/*
 * Queries the outcome of transfers sent by CompanyPayImpl: pack builds the query text through
 * QueryPayPakcer, and parse sets each payment's final state through QueryPayParser.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment.outer;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * @Description 跨行转账查询
 */ 
public class CompanyPayQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    QueryPayPakcer queryPayPacker = new QueryPayPakcer();
    QueryPayParser queryPayParser = new QueryPayParser();

    @Override
    public int getBatchSize() {
        // One payment per query, matching the size of the submitting request.
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "kiki";
    }

    @Override
    public String getBizCode() {
        return "";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("跨行转账","CompanyPayQueryImpl_1","ebg-aqap-banks-gzrcb-dc",new Object[0]);
    }

    @Override
    public String pack(BankPayRequest request) {
        int size = request.getPaymentInfos().size();
        // The list is copied to an array sized to it, so the packer sees exactly the request's
        // payments.
        return queryPayPacker.packQueryPay(request.getPaymentInfos().toArray(new PaymentInfo[size]));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        int size = request.getPaymentInfos().size();
        // The parser updates these same PaymentInfo objects, so the response carries the request's
        // own payments.
        return queryPayParser.parseQueryPay(request.getPaymentInfos().toArray(new PaymentInfo[size]), responseStr);
    }
}
