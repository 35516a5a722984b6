/*
 * Queries the bank for the results of earlier cross-border batch payments. The request's payment
 * list is copied into an array, QueryPayPacker builds the query message from it, and
 * QueryPayParser writes the results back into those same PaymentInfo objects. Those objects are
 * then wrapped in the response.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.payment.border;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;

public class BorderQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public int getBatchSize() {
        // Batch size reported for query requests; each request's list entries are written one per
        // payment by QueryPayPacker.
        return 10;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> ps = bankPayRequest.getPaymentInfos();
        PaymentInfo[] paymentInfos = ps.toArray(new PaymentInfo[ps.size()]);
        QueryPayPacker packer = new QueryPayPacker();
        String requestBodyContent = packer.packQueryPay(paymentInfos);
        return requestBodyContent;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest paymentRequest, String responseContent) {
        List<PaymentInfo> ps = paymentRequest.getPaymentInfos();
        PaymentInfo[] paymentInfos = ps.toArray(new PaymentInfo[ps.size()]);
        QueryPayParser parser = new QueryPayParser();
        // parseQueryPay returns nothing and sets results on the array elements, so the response
        // must be built from the same array after this call.
        parser.parseQueryPay(paymentInfos, responseContent);
        return new EBBankPayResponse(Arrays.asList(paymentInfos));
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("pp支付结果查询", "BorderQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }
}
