/*
 * Plugs the single-payment status query into the payment framework. It supplies a connection built
 * from bank parameters, packs the request through QueryPayPacker and parses the reply through
 * QueryPayParser. A batch size of one keeps each request to one payment, which the packer relies
 * on by reading only the first entry. Parsing updates the request's own PaymentInfo objects and
 * returns them wrapped in the response.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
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

/**
 * 单笔支付结果查询
 */
public class SingleQueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public IConnection getConnection(ConnectionFactory factory) {
        // Headers carry the JSON content type plus client id, client secret and profile id read
        // from the bank parameters. Only the HTTP and HTTPS connections receive them.
        Map<String, String> httpHeaders = new HashMap<>(16);
        httpHeaders.put("Content-Type", "application/json");

        String clientId = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientId);
        httpHeaders.put("x-hsbc-client-id", clientId);

        String clientSecret = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientSecret);
        httpHeaders.put("x-hsbc-client-secret", clientSecret);

        String profileId = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.profileId);
        httpHeaders.put("x-hsbc-profile-id", profileId);

        String ip = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiIP);
        String port = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiPort);
        String protocol = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiProtocol);
        String uri = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.queryPayURI);
        // Port and timeout go through Integer.parseInt, so a missing or non-numeric value throws
        // NumberFormatException before any connection is built.
        String timeOut = RequestContextUtils.getBankParameterValue("timeout");

        IConnection connection;
        if ("http".equalsIgnoreCase(protocol)) {
            connection = new HttpConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else if ("tcp".equalsIgnoreCase(protocol)) {
            // The TCP connection takes no URI or headers, so the credential headers are not sent
            // on this path.
            connection = new TcpConnection(ip, Integer.parseInt(port), Integer.parseInt(timeOut));
        } else if ("https".equalsIgnoreCase(protocol)) {
            connection = new HttpsConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else {
            // Any other protocol value, including an unset one, is rejected here.
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持其他通讯协议！", "SingleQueryPaymentImpl_0", "ebg-aqap-banks-hsbl-dc", new Object[0]));
        }
        return connection;
    }

    @Override
    public int getBatchSize() {
        // Must stay one, because QueryPayPacker uses only paymentInfos[0].
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        return QueryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String s) {
        PaymentInfo[] infos = bankPayRequest.getPaymentInfoAsArray();
        // States are written into the same array objects, so the response lists the request's own
        // PaymentInfo instances.
        QueryPayParser.parseQueryPay(infos, s);
        return new EBBankPayResponse(Arrays.asList(infos));
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        // Returns the same constant that getConnection uses as the bank-parameter key for the
        // query URI.
        return HsblMetaDataImpl.queryPayURI;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("单笔支付结果查询", "SingleQueryPaymentImpl_1", "ebg-aqap-banks-hsbl-dc", new Object[0]);
    }

}
