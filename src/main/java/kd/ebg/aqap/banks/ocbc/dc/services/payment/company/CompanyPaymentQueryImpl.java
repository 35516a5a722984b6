/*
 * Checks the bank status of a single submitted payment through the transaction verify endpoint.
 * pack hands the request's payments to QueryPayPacker. parse lets QueryPayParser write the state
 * into those same PaymentInfo objects and returns them in a new response. configFactory applies
 * the base settings first, then points the connection at the verify path.
 */
package kd.ebg.aqap.banks.ocbc.dc.services.payment.company;

import java.util.Arrays;
import java.util.List;

import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

/**
 * 动帐交易查证（srv008_transactionVerify.do）
 */
public class CompanyPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        // One payment per request, matching QueryPayPacker, which throws when given more than one.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        String responseStr = QueryPayPacker.packQueryPay(paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]));
        return responseStr;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        PaymentInfo[] paymentInfoArray = paymentInfos.toArray(new PaymentInfo[paymentInfos.size()]);
        // The parser updates the array's objects in place. The list built below wraps the same
        // array, so the states set by the parser reach the response.
        QueryPayParser.parseQueryPay(paymentInfoArray,s);
        EBBankPayResponse ebBankPayResponse = new EBBankPayResponse();
        ebBankPayResponse.setPaymentInfos(Arrays.asList(paymentInfoArray));
        return ebBankPayResponse;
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
        return null;
    }

    @Override
    public void configFactory(ConnectionFactory connectionFactory) {
        super.configFactory(connectionFactory);
        connectionFactory.setUri("/DirectLinkClient/srv008_transactionVerify.do");
    }
}
