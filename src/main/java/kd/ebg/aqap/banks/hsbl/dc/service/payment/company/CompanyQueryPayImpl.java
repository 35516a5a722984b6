/*
 * Plugs the ordinary payment-status query into the framework. pack builds the query XML from the
 * request's payments, and parse updates those same payments from the reply and wraps them in an
 * EBBankPayResponse.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.company;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class CompanyQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    public int getBatchSize() {
        // Reports a fixed batch size of 10 to the framework, unlike the configurable size used for
        // submission.
        return 10;
    }

    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String packed = new QueryPayPacker().packQueryPay(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]));
        return packed;
    }

    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        // The array holds the same PaymentInfo objects as the request list. So the state set by
        // QueryPayParser is exactly what the returned response carries.
        PaymentInfo[] infos = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        new QueryPayParser().parseQueryPay(infos, rspStr);
        return new EBBankPayResponse(Arrays.asList(infos));
    }

    public String getDeveloper() {
        return "dev_a";
    }

    public String getBizCode() {
        return null;
    }

    public String getBizDesc() {
        return ResManager.loadKDString("普通付款查询", "CompanyQueryPayImpl_0",
                "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
