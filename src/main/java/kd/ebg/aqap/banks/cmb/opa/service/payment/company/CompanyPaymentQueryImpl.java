/*
 * Queries the bank for the result of a corporate payment. doBiz packs a BB1PAYQR request from the
 * first payment, posts it with PostUtil.sendMsg, and lets QueryPayParser update the payment
 * objects. Unlike the payment path, every exception here is rethrown as a service exception rather
 * than recorded in the context.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.company;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class CompanyPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {

    private QueryPayPacker queryPayPacker = new QueryPayPacker();

    private QueryPayParser queryPayParser = new QueryPayParser();

    public int getBatchSize() {
        // One payment per query, which matches QueryPayPacker reading only the first entry.
        return 1;
    }

    public String pack(BankPayRequest bankPayRequest) {
        return queryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray());
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // The parser sets status on the payments, and the returned response wraps the request's
        // payment list.
        queryPayParser.parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            String rqstStr = pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            return parse(request, rspStr);
        } catch (Exception e) {
            // Errors from packing, sending and parsing are all converted the same way, so a
            // failure at any of the three stages reaches the caller as a thrown exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        return "BB1PAYQR";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("查询对外对公支付结果","CompanyPaymentQueryImpl_0","ebg-aqap-banks-cmb-opa",new Object[0]);
    }
}
