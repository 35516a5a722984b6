/*
 * Queries the state of one payment per request. Building the message is left to QueryPayPacker and
 * reading the reply to QueryPayParser. It is the query class named by the company, individual and
 * allocation payment classes.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;

/**
 * 查询单笔付款状态(XFERINQTRNRQ)：转账汇款、对私付款和划拨的查询
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public String pack(BankPayRequest request) {
        // With a batch size of 1, the array holds a single detail.
        return new QueryPayPacker().packQueryPay(request.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String response) {
        // The parser gets the details and the raw reply; this method sets no state itself and
        // returns the request's detail list.
        new QueryPayParser().parseQueryPay(request.getPaymentInfoAsArray(), response);
        return new EBBankPayResponse(request.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "XFERINQTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("查询单笔付款状态", "QueryPayImpl_0", "ebg-aqap-banks-cib-dc");
    }
}
