/*
 * Submits a batch of more than one payment as a single encrypted pain.001.001.03 message over a
 * JSON HTTP or HTTPS API. match decides whether this implementation applies, and getConnection
 * builds the transport from per-bank parameters. pack turns all payments into one XML message
 * through PayPacker and sends its encrypted Base64 form in JSON. parse hands the reply to
 * PayParser. BulkQueryPayImpl is named as the default query class for these payments.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.HsblPgpHelper;
import kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single.PayPacker;
import kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single.PayParser;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.HttpConnection;
import kd.ebg.egf.common.framework.communication.HttpsConnection;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.TcpConnection;
import kd.ebg.egf.common.log.EBGLogger;

public class PaymentImpl extends AbstractPayImpl {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public IConnection getConnection(ConnectionFactory connectionFactory) {

        // The headers are the same credentials as the status query, plus x-payload-type naming the
        // pain.001.001.03 format. The URI comes from batchPayURI instead.
        Map<String, String> httpHeaders = new HashMap<>(16);
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("x-hsbc-client-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientId));
        httpHeaders.put("x-hsbc-client-secret", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientSecret));
        httpHeaders.put("x-hsbc-profile-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.profileId));
        httpHeaders.put("x-payload-type", "pain.001.001.03");

        String ip = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiIP);
        String port = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiPort);
        String protocol = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiProtocol);
        String uri = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.batchPayURI);
        String timeOut = RequestContextUtils.getBankParameterValue("timeout");

        // Protocol choice works as in BulkQueryPayImpl: the match ignores case, TCP gets no URI or
        // headers, and any other value is rejected.
        if ("http".equalsIgnoreCase(protocol)) {
            return new HttpConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else if ("tcp".equalsIgnoreCase(protocol)) {
            return new TcpConnection(ip, Integer.parseInt(port), Integer.parseInt(timeOut));
        } else if ("https".equalsIgnoreCase(protocol)) {
            return new HttpsConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持其他通讯协议！", "PaymentImpl_0", "ebg-aqap-banks-hsbl-dc"));
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        // No business code is returned here, while the query returns its URI key.
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("批量支付", "PaymentImpl_1", "ebg-aqap-banks-hsbl-dc");
    }

    /**
     * @return 返回默认批量大小
     */
    @Override
    public int getBatchSize() {
        return 10;
    }

    /**
     * @return 返回批量支付默认使用的查询类
     */
    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        //默认查询为本接口查询

        return BulkQueryPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        PaymentInfo[] infos = bankPayRequest.getPaymentInfoAsArray();
        // Every payment in the request goes into one XML document, and the Base64 text of its
        // encrypted form is sent under paymentBase64.
        String bankMsg = PayPacker.packPayXmlPP(infos);
        // Any Throwable from encryption is rethrown as a service exception that carries its
        // message.
        try {
            String base64 = HsblPgpHelper.encry(bankMsg);

            JSONObject request = new JSONObject();
            request.put("paymentBase64", base64);
            logger.info("发送银行:" + request.toJSONString());
            return request.toJSONString();
        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名加密时发生异常:%s", "PaymentImpl_14", "ebg-aqap-banks-hsbl-dc"), e.getMessage()), e);
        }

    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        PaymentInfo[] infos = bankPayRequest.getPaymentInfoAsArray();

        // The response wraps this same array, so whatever PayParser sets on these PaymentInfo
        // objects is what the caller receives.
        PayParser.parsePay(infos, rspStr);

        return new EBBankPayResponse(Arrays.asList(infos));
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // Applies only when the BorderPay setting is API, in any case, and the payment's total
        // count is above 1. For example, a total count of 1 never matches.
        return "API".equalsIgnoreCase(BankBusinessConfig.getBorderPay())
                && paymentInfo.getTotalCount() > 1;
    }
}
