/*
 * Submits company payments to the bank's PAYENT service and records the outcome as state on the
 * PaymentInfo objects. pay builds the body with PayPacker, sends it with the client from GetStore,
 * logs the request and response as JSON, and lets PayParser set the states. Batches hold one
 * payment each, and QueryPayImpl is the default follow-up status query. pack, parse and match take
 * no part in this flow and return null or false.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayPayentRequestV2;
import com.icbc.api.response.MybankEnterprisePayPayentResponseV2;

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
 * 支付实现
 */
public class PaymentImpl extends AbstractPayImpl implements IPay {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    public String getDeveloper() {
        return "jdoe";
    }

    public String getBizCode() {
        return "PAYENT";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("支付指令", "PaymentImpl_0", "ebg-aqap-banks-icbc-opa");
    }

    /**
     * The returned response wraps the same payment objects, so the outcome is carried only by the
     * states PayParser set on them.
     */
    public EBBankPayResponse pay(BankPayRequest bankPayRequest) {
        //批量提交列表
        PaymentInfo[] paymentInfos = bankPayRequest.getPaymentInfoAsArray();
        
        //请求银行数据
        String BASE_URL = GetStore.getBaseUrl();
        // The full service URL is the GetStore base URL with this path appended directly, with no
        // separator added.
        String URI = "mybank/enterprise/pay/payent/V2";
        DefaultIcbcClient client = GetStore.getClient();
        // Failures while packing or building the request, such as an empty payment array, are
        // rethrown as service exceptions before anything is sent.
        try {
            /**
             * 封装请求参数
             * 然后进行银行请求,获得response结果
             */
            MybankEnterprisePayPayentRequestV2.MybankEnterprisePayPayentRequestBizV2 bizContent = PayPacker.packer(paymentInfos);
            MybankEnterprisePayPayentRequestV2 request = new MybankEnterprisePayPayentRequestV2();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());

            try{
                // The inner catch takes any Throwable from the send or the parse, including
                // Errors, and records it on EBContext instead of throwing. pay then returns
                // normally, and any state PayParser did not set stays as it was.
                MybankEnterprisePayPayentResponseV2 response = client.execute(request);
                logger.info("付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());

                /**
                 * 解析银行返回的报文response,并对paymentInfos进行状态赋值
                 */
                PayParser.parse(paymentInfos,response);
            }catch (Throwable t){
                EBContext.getContext().setThrowableAfterSend(t);
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    //传输设置成单条
    public int getBatchSize() {
        // With a batch size of 1, each request carries exactly one record, so PayPacker's reads of
        // the first element describe the whole batch.
        return 1;
    }
    
    public Class<? extends IQueryPay> defaultQueryClass() {
        // This is the same query class that PretreatmentImpl assigns for the "pay" type.
        return QueryPayImpl.class;
    }

    
    public String pack(BankPayRequest bankPayRequest) {
        return null;
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        return null;
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        return false;
    }
}
