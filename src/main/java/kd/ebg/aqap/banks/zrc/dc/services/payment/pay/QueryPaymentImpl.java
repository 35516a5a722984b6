/*
 * Registers the per-payment status query with the framework. It targets the bank's pay-order query
 * endpoint, builds the request with QueryPayPacker and updates payment states with QueryPayPaser.
 * PaymentImpl names this class as its default query.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class QueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {
    @Override
    public void configFactory(ConnectionFactory factory) {
        String uri ="/eweb/eweb-query.BSQueryPayOrderOp.do?";
        // Uses the same URL form as the pay request: the user password bank parameter is
        // URL-encoded and followed by SIGDATA=1. For example, "p=1" becomes "p%3D1".
        uri += "userPassword="+ encodeParam(String.valueOf(RequestContextUtils.getParameter().getBankParameter("user_password")))+"&SIGDATA=1";
        factory.setUri(uri);
        factory.setHttpHeader("content-type","text/xml; charset=UTF-8");
        super.configFactory(factory);
    }

    private static String encodeParam(String value) {
        try {
            // UTF-8 is always supported by the Java platform, so the catch below only wraps the
            // checked exception.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int getBatchSize() {
        // One payment per query, since QueryPayPacker reads only the first entry of the array.
        return 1;
    }


    public String pack(BankPayRequest bankPayRequest) {
        // The operation name placed in opName matches getBizCode below.
        return new QueryPayPacker().packQueryPay(bankPayRequest.getPaymentInfoAsArray(),"BSQueryPayOrderOp");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        new QueryPayPaser().parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }


    @Override
    public String getDeveloper() {
        return "ht";
    }

    @Override
    public String getBizCode() {
        return "BSQueryPayOrderOp";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("逐笔转账支付查询","QueryPaymentImpl_0", "ebg-aqap-banks-zrc-dc",new Object[0]);
    }
}
