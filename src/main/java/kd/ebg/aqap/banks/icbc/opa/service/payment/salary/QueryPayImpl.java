/*
 * Queries the outcome of a salary batch that was submitted earlier. QueryPayPacker builds a query
 * from the bank serial number stored at submission, the client from GetStore sends it to the query
 * URI, and QueryPayParser sets per-record states from the rows in the reply. Unlike PaymentImpl,
 * every exception, including one thrown by execute, is rethrown as a service exception. The
 * string-based pack and parse hooks return null here too.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1;
import com.icbc.api.response.MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1;

import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import net.sf.json.JSONObject;

/**
 * 代发工资查询请求处理实现类
 *
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    @Override
    public String getDeveloper() {
        return "alex";
    }

    @Override
    public String getBizCode() {
        // Matches the transCode "QPAYPER" that QueryPayPacker writes into the request.
        return "QPAYPER";
    }

    @Override
    public String getBizDesc() {
        return null;
    }

    @Override
    public EBBankPayResponse queryPay(BankPayRequest req) {
        PaymentInfo[] paymentInfos = req.getPaymentInfoAsArray();
        String BASE_URL = GetStore.getBaseUrl();
        // Same base URL and client as the submission, but a different relative path.
        String URI = "mybank/enterprise/salary/financialoffice/mesfinstrqry/V1";
        //初始化DefaultIcbcClient
        DefaultIcbcClient client = GetStore.getClient();
        try {
            MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestBizV1 bizContent = QueryPayPacker.packer(paymentInfos);
            MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1 request = new MybankEnterpriseSalaryFinancialofficeMesfinstrqryRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("同步付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            // One call covers the whole batch, because the query is keyed by the single serial
            // number of the batch.
            MybankEnterpriseSalaryFinancialofficeMesfinstrqryResponseV1 response = client.execute(request);
            logger.info("同步付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());
            // The parser changes the PaymentInfo objects from the array passed in, and their
            // states reach the caller through the response built below.
            QueryPayParser.parse(paymentInfos, response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(req.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        // Matches PaymentImpl's batch size of 200.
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
