/*
 * Handles the result query for payments sent through the ACH route, in batches of at most 10
 * payments. pack turns the request's payments into an array for QueryPayPacker. parse hands that
 * array and the bank reply to QueryPayParser, then returns the same objects in an
 * EBBankPayResponse.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class AchQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    public int getBatchSize() {
        return 10;
    }

    @Override
    public String getDeveloper() {
        // Returns null, as getBizCode also does.
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("对公支付结果查询", "AchQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc",
                              new Object[0]);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        return new QueryPayPacker()
                .packQueryPay(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]));
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspMsg) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] paymentInfoArray = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        // The parser gets the array and no return value is used, so any results must be written
        // onto these PaymentInfo objects before they are wrapped below.
        new QueryPayParser().parseQueryPay(paymentInfoArray, rspMsg);
        return new EBBankPayResponse(Arrays.asList(paymentInfoArray));
    }
}
