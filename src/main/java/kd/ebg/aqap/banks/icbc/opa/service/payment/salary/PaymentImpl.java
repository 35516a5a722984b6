/*
 * Framework entry point for submitting salary batches. pay() packs the batch with PayPacker and
 * sends it through the client from GetStore to the submission URI. It then hands the reply to
 * PayParser, which sets states on the PaymentInfo records and returns a response built from the
 * request's payment infos. Follow-up status checks go to QueryPayImpl, named by defaultQueryClass.
 * The string-based pack and parse hooks are not used.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.salary;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1;
import com.icbc.api.response.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.util.GetStore;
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

/**
 * 代发工资提交实现类
 *
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public String getDeveloper() {
        return "alex";
    }

    @Override
    public String getBizCode() {
        // This business code matches the transCode "PAYPER" that PayPacker writes into the
        // request.
        return "PAYPER";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发工资", "PaymentImpl_1", "ebg-aqap-banks-icbc-opa", new Object[0]);
    }

    @Override
    public EBBankPayResponse pay(BankPayRequest bankPayRequest) {
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        // The service URL is the base URL with this relative path appended directly; no separator
        // is added here.
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/salary/financialoffice/mesfinstrsubmit/V1";
        //初始化DefaultIcbcClient
        DefaultIcbcClient client = GetStore.getClient();
        // The outer try turns failures in packing, request building or logging, all before
        // anything is sent, into a service exception.
        try {
            MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1.MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestBizV1 bizContent = PayPacker.packer(paymentInfos);
            MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1 request = new MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());
            MybankEnterpriseSalaryFinancialofficeMesfinstrsubmitResponseV1 response;
            // Anything thrown from execute onward is recorded with setThrowableAfterSend instead
            // of being rethrown, because by then the request may already have reached the bank.
            try {
                response = client.execute(request);
                logger.info("付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());
                PayParser.parse(paymentInfos, response);
            } catch (Throwable t) {
                EBContext.getContext().setThrowableAfterSend(t);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    @Override
    public int getBatchSize() {
        // At most 200 records per submission; QueryPayImpl uses the same size.
        return 200;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Status checks for batches sent here are done by QueryPayImpl, which queries by the
        // serial number PayParser stored.
        return QueryPayImpl.class;
    }


    /**
     * 未使用，付款由pay直接完成
     */
    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }


    /**
     * 未使用，付款由pay直接完成
     */
    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String responseStr) {
        return null;
    }


    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
