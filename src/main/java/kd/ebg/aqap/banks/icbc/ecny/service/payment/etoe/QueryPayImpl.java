/*
 * Queries the outcome of an earlier DCPAY submission under business code qdcpay, one payment per
 * batch. queryPay builds the query body with QueryPayPacker and sends it to the qdcpay endpoint
 * through the GetStore client. QueryPayParser then updates the matching PaymentInfo records in
 * place, and queryPay returns them wrapped in a response. Unlike PaymentImpl.pay, it rethrows
 * every caught failure, including one raised while sending, as a service exception.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.etoe;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayQdcpayRequestV1;
import com.icbc.api.response.MybankEnterprisePayQdcpayResponseV1;

import kd.ebg.aqap.banks.icbc.ecny.service.util.GetStore;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import net.sf.json.JSONObject;

/**
 * 工行>>数币转数币>>同步支付查询
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public String getDeveloper() {
        return "developer";
    }

    @Override
    public String getBizCode() {
        return "qdcpay";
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
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseString) {
        return null;
    }

    @Override
    public EBBankPayResponse queryPay(BankPayRequest req) {
        PaymentInfo[] paymentInfos = req.getPaymentInfoAsArray();

        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/pay/qdcpay/V1";
        DefaultIcbcClient client = GetStore.getClient();

        // A single catch covers packing, sending and parsing. Any Exception is logged and rethrown
        // as a service exception, so the caller gets no response object for a failed query. Errors
        // that are not Exceptions pass through unwrapped.
        try {
            MybankEnterprisePayQdcpayRequestV1.MybankEnterprisePayQdcpayRequestBizV1 bizContent = QueryPayPacker.packer(paymentInfos);
            MybankEnterprisePayQdcpayRequestV1 request = new MybankEnterprisePayQdcpayRequestV1();
            //请求url地址
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("同步付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            MybankEnterprisePayQdcpayResponseV1 response = client.execute(request);
            logger.info("同步付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());
            // QueryPayParser updates the records in place and returns nothing; the response below
            // is built from the request's payment list.
            QueryPayParser.parse(paymentInfos, response);

        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(req.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        // One record per query, matching QueryPayPacker, which reads only paymentInfos[0].
        return 1;
    }
}
