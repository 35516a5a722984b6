/*
 * Asks the bank for the state of submitted cheque payments, at most ten per request. pack builds
 * the request through QueryPayPacker, and parse lets QueryPayParser update the same PaymentInfo
 * objects the request holds.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CheckQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    // 每次最多查询10条
    @Override
    public int getBatchSize() {
        return 10;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公支付查询", "CheckQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc");
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {

        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The array is sized to the list, so toArray fills it rather than allocating a new one.
        String packed = new QueryPayPacker().packQueryPay(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]));
        return packed;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] infos = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        // The array holds the request's own PaymentInfo objects, so the states set by the parser
        // are what the response returns.
        new QueryPayParser().parseQueryPay(infos, rspStr);
        return new EBBankPayResponse(Arrays.asList(infos));
    }

}
