/*
 * Connects salary payment to the payment framework. match picks payments whose sub business type
 * is pay_for_salary. configFactory points the connection at the salary endpoint, pack delegates to
 * PayPacker and parse delegates to PayParser. defaultQueryClass names QueryPaymentImpl as the
 * class that follows up on submitted batches.
 */
package kd.ebg.aqap.banks.zrc.dc.services.payment.salary;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class PaymentImpl extends AbstractPayImpl implements IPay {
    @Override
    public void configFactory(ConnectionFactory factory) {
        String uri = "/eweb/eweb-query.BSAgentSalary.do?";
        String userPassword;
        try {
            // The password is placed in the query string, so it is URL-encoded; for example "a
            // b&c" becomes "a+b%26c", which keeps an ampersand from splitting the parameter.
            userPassword = URLEncoder.encode(RequestContextUtils.getParameter().getBankParameter("user_password"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM must support UTF-8, so this branch only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        uri += "userPassword=" + userPassword + "&SIGDATA=1";
        factory.setUri(uri);
        factory.setHttpHeader("content-type", "text/xml; charset=UTF-8");
        super.configFactory(factory);
    }

    @Override
    public int getBatchSize() {
        // Up to 1000 payments go into one submission, the same figure the detail query sends as
        // its pageNumber.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo paymentInfo = paymentInfos.get(0);
        // Only the first payment is checked; when it is cross-bank, the whole batch is rejected
        // with a service exception before any XML is built.
        if (!paymentInfo.is2SameBank()) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("暂不支持跨行代发工资！", "PaymentImpl_1", "ebg-aqap-banks-zrc-dc", new Object[0]));
        }
        return new PayPacker().packPay(bankPayRequest.getPaymentInfoAsArray(), "BSAgentSalary");
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        new PayParser().parsePay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        // The response wraps the same payment list whose states PayParser has just updated in
        // place.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public String getDeveloper() {
        //开发者相关信息
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "BSAgentSalary";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "PaymentImpl_2", "ebg-aqap-banks-zrc-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // The comparison ignores case, so "PAY_FOR_SALARY" also matches.
        return "pay_for_salary".equalsIgnoreCase(paymentInfo.getSubBizType());
    }
}
