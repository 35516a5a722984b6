/*
 * Checks the status of a submitted DCIOEXCH payment by sending a QDCIOEXCH query. QueryPayPacker
 * builds the body, the GetStore client sends it, and QueryPayParser sets states from the records
 * that come back. Unlike PaymentImpl, any exception, including one from execute, is rethrown as a
 * service exception, so the payments keep their earlier state. Batch size is one.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.company;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayQdcioexchRequestV1;
import com.icbc.api.response.MybankEnterprisePayQdcioexchResponseV1;

import kd.ebg.aqap.banks.icbc.ecny.service.util.GetStore;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import net.sf.json.JSONObject;

public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return "QDCIOEXCH";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }

    @Override
    public EBBankPayResponse queryPay(BankPayRequest req) {
        PaymentInfo[] paymentInfos = req.getPaymentInfoAsArray();

        // The service URL is the base URL from GetStore joined directly to the query URI.
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/pay/qdcioexch/V1";
        DefaultIcbcClient client = GetStore.getClient();

        try {
            MybankEnterprisePayQdcioexchRequestV1.MybankEnterprisePayQdcioexchRequestBizV1 bizContent =
                    QueryPayPacker.packer(paymentInfos);
            MybankEnterprisePayQdcioexchRequestV1 request = new MybankEnterprisePayQdcioexchRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);

            logger.info("同步付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());

            // A send failure here is thrown through the catch below rather than recorded in
            // EBContext.
            MybankEnterprisePayQdcioexchResponseV1 response = client.execute(request);

            logger.info("同步付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());

            QueryPayParser.parse(paymentInfos, response);

        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        // The result wraps the request's payment list, which QueryPayParser updates in place.
        return new EBBankPayResponse(req.getPaymentInfos());
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public int getBatchSize() {
        // One per batch, because QueryPayPacker reads only the first payment.
        return 1;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String response) {
        return null;
    }
}
