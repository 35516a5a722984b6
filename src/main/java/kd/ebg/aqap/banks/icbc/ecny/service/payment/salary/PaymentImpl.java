/*
 * Submits a batch of salary credits through the ICBC API client. PayPacker builds the body, the
 * client sends it to the dcpayrollcredit service, and PayParser writes the outcome back onto the
 * same payment objects. The returned response wraps the request's payments, which by then carry
 * their new states. QueryPayImpl is named as the query class, and it later settles payments left
 * in SUBMITED or UNKNOWN.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.salary;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayDcpayrollcreditRequestV1;
import com.icbc.api.response.MybankEnterprisePayDcpayrollcreditResponseV1;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.ecny.service.util.GetStore;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import net.sf.json.JSONObject;

public class PaymentImpl extends AbstractPayImpl implements IPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);


    @Override
    public String getDeveloper() {
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        // The business code matches the service path used in pay.
        return "DCPAYROLLCREDIT";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "PaymentImpl_2", "ebg-aqap-banks-icbc-ecny", new Object[0]);
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        return null;
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        // 用户配置信息
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/pay/dcpayrollcredit/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {
            // Packing runs in the outer try. A failure here, such as missing agent settings, is
            // logged and rethrown as a service exception, so nothing is sent.
            MybankEnterprisePayDcpayrollcreditRequestV1.MybankEnterprisePayDcpayrollcreditRequestBizV1 bizContent = PayPacker.packer(paymentInfos);

            MybankEnterprisePayDcpayrollcreditRequestV1 request = new MybankEnterprisePayDcpayrollcreditRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            // Once packing has succeeded, any Throwable from sending or parsing is logged and
            // recorded on the context with setThrowableAfterSend instead of being thrown. The
            // method then still returns the response, with states as PayParser left them.
            try {
                MybankEnterprisePayDcpayrollcreditResponseV1 response = client.execute(request);
                logger.info("付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());
                PayParser.parse(paymentInfos, response);
            } catch (Throwable t) {
                logger.error(t.getMessage());
                EBContext.getContext().setThrowableAfterSend(t);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        // The response wraps the request's payment list, which holds the payments PayParser
        // updated in place.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        // This is the batch size reported to the framework. PayPacker sets instrCount from the
        // actual array length, not from this value.
        return 200;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
