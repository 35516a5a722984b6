/*
 * Single-payment channel built on AbstractPayImpl. match selects it when the border-pay setting is
 * API and the request holds exactly one payment, and getBatchSize keeps each bank request to one
 * payment. getConnection builds the transport from bank parameters. pack builds the pain.001 XML
 * with PayPacker, encrypts it with HsblPgpHelper and wraps it in JSON. parse turns the JSON reply
 * into payment states, and status follow-up goes to SingleQueryPaymentImpl.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.HsblPgpHelper;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.HttpConnection;
import kd.ebg.egf.common.framework.communication.HttpsConnection;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.TcpConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

public class PaymentImpl extends AbstractPayImpl {
    private static final EBGLogger LOGGER = EBGLogger.getInstance().getLogger(PaymentImpl.class);

    @Override
    public IConnection getConnection(ConnectionFactory connectionFactory) {

        // The headers carry the JSON content type, the client id, secret and profile id from bank
        // parameters, and the payload type, which names the same pain.001.001.03 schema that
        // PayPacker writes.
        Map<String, String> httpHeaders = new HashMap<>(16);
        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("x-hsbc-client-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientId));
        httpHeaders.put("x-hsbc-client-secret", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientSecret));
        httpHeaders.put("x-hsbc-profile-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.profileId));
        httpHeaders.put("x-payload-type", "pain.001.001.03");
        //建立连接
        String ip = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiIP);
        String port = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiPort);
        String protocol = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiProtocol);
        //从数据池取出路径
        String uri = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.singlePayURI);

        // Port and timeout are bank-parameter strings, so a missing or non-numeric value fails in
        // Integer.parseInt with NumberFormatException when the connection is built.
        String timeOut = RequestContextUtils.getBankParameterValue("timeout");
        // The protocol match is case-insensitive. The HTTP and HTTPS connections get the URI and
        // headers, but TCP gets only host, port and timeout. Any other value throws a service
        // exception.
        if ("http".equalsIgnoreCase(protocol)) {
            return new HttpConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else if ("tcp".equalsIgnoreCase(protocol)) {
            return new TcpConnection(ip, Integer.parseInt(port), Integer.parseInt(timeOut));
        } else if ("https".equalsIgnoreCase(protocol)) {
            return new HttpsConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持其他通讯协议！","PaymentImpl_0","ebg-aqap-banks-hsbl-dc", new Object[0]));
        }
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付","PaymentImpl_3","ebg-aqap-banks-hsbl-dc", new Object[0]);
    }

    @Override
    public int getBatchSize() {
        // Keeps each bank request to one payment, in line with match accepting only a total count
        // of 1.
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SingleQueryPaymentImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // XML packing sits outside the try, so its failures propagate unwrapped. Only the logging,
        // encryption and JSON steps below are reported as a signing or encryption error.
        String bankMsg = PayPacker.packPayXmlPP(bankPayRequest.getPaymentInfoAsArray());
        try {
            LOGGER.info(ResManager.loadKDString("请求的total信息{}","PaymentImpl_4","ebg-aqap-banks-hsbl-dc", new Object[0]), bankMsg);
            String base64 = HsblPgpHelper.encry(bankMsg);
            LOGGER.info(ResManager.loadKDString("请求到的base64编码{}","PaymentImpl_5","ebg-aqap-banks-hsbl-dc", new Object[0]), base64);

            JSONObject request = new JSONObject();
            // The encrypted base64 payload is sent as the single field paymentBase64 of a JSON
            // object.
            request.put("paymentBase64", base64);
            LOGGER.info(ResManager.loadKDString("发送银行:","PaymentImpl_6","ebg-aqap-banks-hsbl-dc", new Object[0]) + request.toJSONString());
            return request.toJSONString();

        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名加密时发生异常:%s","PaymentImpl_14","ebg-aqap-banks-hsbl-dc", new Object[0]), e.getMessage()), e);
        }
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest payRequest, String nsbPacket) {
        List<PaymentInfo> paymentInfos = payRequest.getPaymentInfos();
        LOGGER.info(ResManager.loadKDString("返回报文：","PaymentImpl_7","ebg-aqap-banks-hsbl-dc", new Object[0]) + nsbPacket);
        // Same decision order as PayParser.parsePay. A non-empty "error" fails the payments, and
        // an RJCT status fails them. Anything else marks them SUBMITED and stores the referenceId.
        // Here only the exact upper-case code RJCT counts as a rejection, and no response body is
        // decrypted.
        JSONObject payRsp = JSONObject.parseObject(nsbPacket);
        String error = payRsp.getString("error");
        String description = payRsp.getString("description");
        if (!StringUtils.isEmpty(error)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败","PaymentImpl_8","ebg-aqap-banks-hsbl-dc", new Object[0]), error, description);
        } else {
            String statusCode = payRsp.getString("statusCode");
            String statusDesc = payRsp.getString("statusDesc");
            if ("RJCT".equals(statusCode)) {
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.FAIL, ResManager.loadKDString("交易失败","PaymentImpl_8","ebg-aqap-banks-hsbl-dc", new Object[0]), statusCode, statusDesc);
            } else {
                String referenceId = payRsp.getString("referenceId");
                LOGGER.info(ResManager.loadKDString("该笔付款绑定的ReferenceId为","PaymentImpl_9","ebg-aqap-banks-hsbl-dc", new Object[0]), referenceId);
                // hsbl_referenceId is stored on each payment for the later status query, and it is
                // set even when the reply has no referenceId.
                PaymentInfoSysFiled.set(paymentInfos, "hsbl_referenceId", referenceId);
                EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, "", statusCode, statusDesc);
            }
        }
        // Returns the same list whose states were just set in place.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {

        // The border-pay setting is compared case-insensitively, so "api" also matches. A null
        // total count throws NullPointerException at intValue.
        return "API".equalsIgnoreCase(BankBusinessConfig.getBorderPay())
                && paymentInfo.getTotalCount().intValue() == 1 ;
    }
}
