/*
 * Sends a company digital-currency top-up or deposit batch to ICBC through the SDK client.
 * PayPacker builds the body, the client sends it, and PayParser writes states onto the same
 * PaymentInfo objects that are returned. GetStore supplies the base URL and the client. The
 * string-based pack and parse methods return null because this work goes through SDK objects.
 * Status checks use the company QueryPayImpl.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.company;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayDcioexchRequestV1;
import com.icbc.api.response.MybankEnterprisePayDcioexchResponseV1;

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

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "DCIOEXCH";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("数币充值提现", "PaymentImpl_0", "ebg-aqap-banks-icbc-ecny");
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // PretreatmentImpl names this class directly for "pay" payments without the transfer
        // keyword. match itself always returns false.
        return false;
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest bankPayRequest) {

        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();

        // The service URL is the base URL from GetStore joined directly to the relative URI, with
        // no separator added.
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/pay/dcioexch/V1";
        DefaultIcbcClient client = GetStore.getClient();

        try {
            // A packing error, such as a missing keyword, reaches the outer catch and is rethrown
            // before anything is sent.
            MybankEnterprisePayDcioexchRequestV1.MybankEnterprisePayDcioexchRequestBizV1 bizContent =
                    PayPacker.packer(paymentInfos);
            MybankEnterprisePayDcioexchRequestV1 request = new MybankEnterprisePayDcioexchRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            // Any Throwable from execute or parse, even an Error, is logged and stored in
            // EBContext rather than thrown. The method then still returns the payments with
            // whatever states they hold.
            try {
                MybankEnterprisePayDcioexchResponseV1 response = client.execute(request);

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


        // The returned response wraps the request's own payment list, which parse has already
        // updated in place.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }


    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public int getBatchSize() {
        // One payment per batch matches PayPacker, which takes the batch sequence id from the
        // first element.
        return 1;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        return null;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return QueryPayImpl.class;
    }


}
