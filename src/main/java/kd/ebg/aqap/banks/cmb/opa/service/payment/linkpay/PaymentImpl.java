/*
 * Connects the linked payment to the payment framework. doBiz packs the request with PayPacker,
 * posts it through PostUtil.sendMsgForPay, and lets PayParser write states onto the request's
 * PaymentInfo objects. It returns a response that wraps those same objects. Batches hold one
 * payment, and follow-up status checks use PaymentQueryImpl.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.INativeLinkPayable;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class PaymentImpl extends AbstractPayImpl implements IPay, INativeLinkPayable {
    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();


    public String getDeveloper() {
        return "dev";
    }

    public String getBizCode() {

        return "NTOPRLKP";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("联动支付经办NTOPRLKP", "PaymentImpl_0",
                "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    /**
     * A failure while packing means nothing was sent, and it is rethrown as a pay-fail exception.
     * A Throwable from the post or the parse is instead recorded on the EBContext through
     * setThrowableAfterSend.
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String rsqt = null;
        EBBankPayResponse response = null;
        String rspStr = null;
        try {
            rsqt = pack(request);
            response = null;
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常:%s",
                    "PaymentImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]), ex.getMessage()), ex);
        }

        try {
            rspStr = PostUtil.sendMsgForPay(rsqt);
            response = parse(request, rspStr);
        } catch (Throwable t) {
            EBContext.getContext().setThrowableAfterSend(t);
            EBExceiptionUtil.serviceException(t);
        }

        return response;
    }

    /**
     * A batch size of one matches PayPacker, which rejects more than one payment.
     */
    public int getBatchSize() {
        return 1;
    }

    public Class<? extends IQueryPay> defaultQueryClass() {
        return PaymentQueryImpl.class;
    }

    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        String rsqt = payPacker.packPay(paymentInfos);
        return rsqt;
    }

    /**
     * PayParser updates the PaymentInfo objects in place, so the response built from the same
     * request carries the new states.
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), s);

        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    /**
     * Reports no match for any payment.
     */
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
