/*
 * Queries the status of submitted company payments through the QPAYENT service and updates their
 * states. The flow mirrors PaymentImpl: QueryPayPacker builds the body from the stored serial
 * number, the GetStore client sends it, and QueryPayParser matches each returned record to a
 * payment. Unlike submission, any exception here, including one from the send, is rethrown as a
 * service exception.
 */
package kd.ebg.aqap.banks.icbc.opa.service.payment.company;

import com.icbc.api.DefaultIcbcClient;
import com.icbc.api.request.MybankEnterprisePayQpayentRequestV1;
import com.icbc.api.response.MybankEnterprisePayQpayentResponseV1;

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
 * 支付查询实现
 *
 */
public class QueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayImpl.class);

    public String getDeveloper() {
        return "jdoe";
    }

    public String getBizCode() {
        return "QPAYENT";
    }

    public String getBizDesc() {
        return null;
    }

    /**
     * The payments must have been submitted earlier, so that PayParser has stored their
     * "serial_no". The method returns the same payment objects with their states updated.
     */
    public EBBankPayResponse queryPay(BankPayRequest req) {

        //批量提交列表
        PaymentInfo[] paymentInfos = req.getPaymentInfoAsArray();

        //请求银行数据
        String BASE_URL = GetStore.getBaseUrl();
        String URI = "mybank/enterprise/pay/qpayent/V1";
        DefaultIcbcClient client = GetStore.getClient();
        try {
            /**
             * 封装请求参数
             * 然后进行银行请求,获得response结果
             */
            MybankEnterprisePayQpayentRequestV1.MybankEnterprisePayQpayentRequestBizV1 bizContent = QueryPayPacker.packer(paymentInfos);
            MybankEnterprisePayQpayentRequestV1 request = new MybankEnterprisePayQpayentRequestV1();
            request.setServiceUrl(BASE_URL + URI);
            request.setBizContent(bizContent);
            logger.info("同步付款提交银行请求参数:\n" + JSONObject.fromObject(request).toString());


            // Unlike PaymentImpl, there is no separate catch around the send. A failure here
            // becomes a service exception and QueryPayParser is never called.
            MybankEnterprisePayQpayentResponseV1 response = client.execute(request);
            logger.info("同步付款提交银行返回参数:\n" + JSONObject.fromObject(response).toString());
            /**
             * 解析银行返回的报文response,并对paymentInfos进行状态赋值
             */
            QueryPayParser.parse(paymentInfos,response);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return new EBBankPayResponse(req.getPaymentInfos());
    }

    //传输设置成单条
    public int getBatchSize() {
        // Each query covers a single payment, which matches QueryPayPacker reading only the first
        // element.
        return 1;
    }

    @Override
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
