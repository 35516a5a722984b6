/*
 * Sends agency payments one at a time under the same bank code NTAGCAPY as the batch version. It
 * uses the same PayPacker and PayParser. doBiz packs, posts through PostUtil.sendMsgForPay, and
 * parses the reply, which updates the payment states. With a batch size of 1, PayPacker sends the
 * payment's detail sequence id as the business reference number instead of a batch id.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 快捷代发其他,单笔
 */
public class OtherSinglePaymentImpl extends AbstractPayImpl implements IPay {
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        String rsqt; // 请求文
        String rspStr;  //银企后台返回响应
        EBBankPayResponse response = null;
        //拼请求文，解析响应是银企自己的
        try {
            // Packing runs before any contact with the bank, so a failure here becomes a pay-fail
            // exception carrying the cause's message.
            rsqt = this.pack(request);
        } catch (Exception ex) {
            throw EBExceiptionUtil.payFailException(String.format(ResManager.loadKDString("付款请求连接银行前异常:%s", "OtherSinglePaymentImpl_2", "ebg-aqap-banks-cmb-opa", new Object[0]), ex.getMessage()), ex);
        }
        try {
            rspStr = PostUtil.sendMsgForPay(rsqt); //与银企交互

            response = parse(request, rspStr);

        } catch (Throwable t) {
            // A throwable from the send or the parse is recorded in the EBContext as having
            // happened after sending.
            EBContext.getContext().setThrowableAfterSend(t);
            EBExceiptionUtil.serviceException(t);
        }
        return response;
    }

    @Override
    public String getDeveloper() {
        return ResManager.loadKDString("陈晓","OtherSinglePaymentImpl_0", "ebg-aqap-banks-cmb-opa");
    }

    @Override
    public String getBizCode() {
        return "NTAGCAPY";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发其他","OtherSinglePaymentImpl_1","ebg-aqap-banks-cmb-opa" );
    }

    /**
     * Each instance holds its own packer and parser, and pack and parse rely on them.
     */
    private PayPacker payPacker = new PayPacker();
    private PayParser payParser = new PayParser();

    @Override
    public int getBatchSize() {
        // One payment per request. This makes ttlcnt and curcnt 1 in the packed header and selects
        // the single-payment reference branch in PayPacker.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Uses the same query class as the batch version, so both kinds are checked through
        // NTAGDINF.
        return OtherPaymentQueryImpl.class;
    }
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        String rsqt = payPacker.packPay(paymentInfos);
        return rsqt;
    }
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // The parser updates the request's payment array, and the response wraps the request's
        // payments.
        payParser.parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }
    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
