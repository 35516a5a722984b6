/*
 * Plugs the single-payment transfer into the payment framework. It points the connection at the
 * bank's pay-submit endpoint, builds the request with PayPacker and sets payment states from the
 * reply with PayParser. It names QueryPaymentImpl as the class that later queries the result, and
 * it handles only payments whose sub-business type is "pay".
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 转账支付
 *
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {
    @Override
    public void configFactory(ConnectionFactory factory) {
        // The user password bank parameter is URL-encoded into the query string, so characters
        // such as & cannot split the parameters. For example, "a b&c" becomes "a+b%26c". SIGDATA=1
        // is appended after it.
        String uri ="/eweb/eweb-query.BSpaySubmitOp.do?";
        uri += "userPassword="+ encodeParam(String.valueOf(RequestContextUtils.getParameter().getBankParameter("user_password")))+"&SIGDATA=1";
        factory.setUri(uri);
        factory.setHttpHeader("content-type","text/xml; charset=UTF-8");
        super.configFactory(factory);
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the Java platform, so this branch is not expected to
            // run. The checked exception is wrapped as an unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getBatchSize() {
        // One payment per request, which PayPacker enforces by rejecting larger arrays.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // The operation name passed as opName matches getBizCode below.
        return new PayPacker().packPay(bankPayRequest.getPaymentInfoAsArray(),"BSpaySubmitOp");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        new PayParser().parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "BSpaySubmitOp";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("转账支付","PaymentImpl_0", "ebg-aqap-banks-zrc-dc",new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return "pay".equals(paymentInfo.getSubBizType());
    }
}
