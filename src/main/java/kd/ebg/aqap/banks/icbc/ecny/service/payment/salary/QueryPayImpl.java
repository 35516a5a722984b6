/*
 * Queries the status of a salary credit batch that was submitted earlier. QueryPayPacker builds
 * the query from the serial number or batch number saved at submission. The client sends it to the
 * qdcpayrollcredit service, and QueryPayParser updates each matching payment in place. Unlike the
 * pay side, any exception here, including one raised after sending, is logged and rethrown as a
 * service exception.
 */
package kd.ebg.aqap.banks.icbc.ecny.service.payment.salary;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayQdcpayrollcreditRequestV1;
import com.icbc.api.response.MybankEnterprisePayQdcpayrollcreditResponseV1;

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
        return "dev_user";
    }

    @Override
    public String getBizCode() {
        return "QDCPAYROLLCREDIT";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public EBBankPayResponse queryPay(BankPayRequest bankPayRequest) {

        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        // 用户配置信息
        String BASE_URL = GetStore.getBaseUrl();
        // As in pay, the base URL must end with a slash, because the path is appended to it
        // directly.
        String URI = "mybank/enterprise/pay/qdcpayrollcredit/V1";
        DefaultIcbcClient client = GetStore.getClient();

        try {
            // This needs a non-empty payment array, because the packer reads the first payment's
            // stored serial number and batch id.
            MybankEnterprisePayQdcpayrollcreditRequestV1.MybankEnterprisePayQdcpayrollcreditRequestBizV1 bizContent = QueryPayPacker.packer(paymentInfos);
            MybankEnterprisePayQdcpayrollcreditRequestV1 request = new MybankEnterprisePayQdcpayrollcreditRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("同步付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            MybankEnterprisePayQdcpayrollcreditResponseV1 response = client.execute(request);
            logger.info("同步付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());
            QueryPayParser.parse(paymentInfos, response);
        } catch (Exception e) {
            logger.error(e.getMessage());
            throw EBExceiptionUtil.serviceException(e);
        }
        // The response wraps the request's payment list, which holds the states QueryPayParser
        // set.
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }


    @Override
    public int getBatchSize() {
        return 200;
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
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
