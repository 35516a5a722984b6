/*
 * Queries the status of a bulk payment batch over a JSON HTTP or HTTPS API. getConnection builds
 * the transport from per-bank parameters. pack puts an XML StatusEnquiry, keyed by the first
 * payment's stored reference ID, into JSON in encrypted Base64 form. parse decrypts the reply,
 * walks the XML status report and sets each matched payment's state from its transaction status
 * code. The only state is in the request's PaymentInfo objects, which parse updates in place and
 * returns.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.HsblPgpHelper;
import kd.ebg.aqap.banks.hsbl.dc.service.utils.HSBL_DC_Utils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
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
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;

public class BulkQueryPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BulkQueryPayImpl.class);

    @Override
    public IConnection getConnection(ConnectionFactory connectionFactory) {
        // Every HTTP or HTTPS request carries the JSON content type and three credential headers,
        // all read from per-bank parameters of the current request context.
        Map<String, String> httpHeaders = new HashMap<>(16);

        httpHeaders.put("Content-Type", "application/json");
        httpHeaders.put("x-hsbc-client-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientId));
        httpHeaders.put("x-hsbc-client-secret", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.clientSecret));
        httpHeaders.put("x-hsbc-profile-id", RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.profileId));

        String ip = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiIP);
        String port = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiPort);
        String protocol = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.apiProtocol);
        String uri = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.queryPayURI);
        // The port and timeout are both parsed as ints, so a non-numeric value in either throws
        // NumberFormatException before any connection is built.
        String timeOut = RequestContextUtils.getBankParameterValue("timeout");

        // The protocol match ignores case. The TCP branch gets no URI and no headers, and any
        // other value, including null, reaches the service exception below.
        if ("http".equalsIgnoreCase(protocol)) {
            return new HttpConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        } else if ("tcp".equalsIgnoreCase(protocol)) {
            return new TcpConnection(ip, Integer.parseInt(port), Integer.parseInt(timeOut));
        } else if ("https".equalsIgnoreCase(protocol)) {
            return new HttpsConnection(ip, Integer.parseInt(port), uri, httpHeaders, Integer.parseInt(timeOut));
        }
        throw EBExceiptionUtil.serviceException(ResManager.loadKDString("不支持其他通讯协议！", "BulkQueryPayImpl_0", "ebg-aqap-banks-hsbl-dc"));

    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        Element StatusEnquiry = JDomUtils.createRoot("StatusEnquiry");

        String ProfileID = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.profileId);
        JDomUtils.addChild(StatusEnquiry, "ProfileID", ProfileID);

        Element Key = JDomUtils.addChild(StatusEnquiry, "Key");
        // Only the first payment's hsbl_referenceId is sent, so an empty payment list throws
        // IndexOutOfBoundsException here, and the other payments' references are never read.
        String referenceId = PaymentInfoSysFiled.get(paymentInfos.get(0), "hsbl_referenceId");
        JDomUtils.addChild(Key, "ReferenceID", referenceId);
        // MessageID, BatchID and TransactionID go out as empty elements, which leaves ReferenceID
        // as the only filled key.
        JDomUtils.addChild(Key, "MessageID", "");
        JDomUtils.addChild(Key, "BatchID", "");
        JDomUtils.addChild(Key, "TransactionID", "");

        // The XML is serialized in the request charset, and HsblPgpHelper.encry turns it into the
        // Base64 string sent under paymentEnquiryBase64.
        String xml = JDomUtils.root2String(StatusEnquiry, RequestContextUtils.getCharset());
        // Any Throwable from encryption, errors included, is rethrown as a service exception that
        // carries its message.
        try {
            String base64 = HsblPgpHelper.encry(xml);
            JSONObject request = new JSONObject();
            request.put("paymentEnquiryBase64", base64);
            logger.info("发送银行:" + request.toJSONString());
            return request.toJSONString();
        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名加密时发生异常:%s", "BulkQueryPayImpl_5", "ebg-aqap-banks-hsbl-dc"), e.getMessage()), e);
        }

    }


    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        logger.info("返回报文：" + rspStr);
        JSONObject payRsp = JSONObject.parseObject(rspStr);
        String error = payRsp.getString("error");
        String description = payRsp.getString("description");
        // A non-empty error field marks every payment in the batch UNKNOWN with the error and
        // description, and no status report is read.
        if (!StringUtils.isEmpty(error)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, "", error, description);
        } else {
            String base64 = payRsp.getString("responseBase64");
            String origin;
            try {
                origin = HsblPgpHelper.decry(base64);
                logger.info("解密验签后的原文:" + origin);
            } catch (Throwable e) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("解密验签时发生异常:%s", "BulkQueryPayImpl_6", "ebg-aqap-banks-hsbl-dc"), e.getMessage()), e);
            }

            // The decrypted text is always parsed as UTF-8, whatever request charset pack used.
            Document document = JDomUtils.str2Doc(origin, "UTF-8");
            Element root = document.getRootElement();
            Namespace ns = root.getNamespace();

            String namespace = ns.getURI();
            Element cstmrPmtStsRpt = HSBL_DC_Utils.getElement(root, "CstmrPmtStsRpt", ns);
            // fall back to lookup without namespace
            if (cstmrPmtStsRpt == null) {
                // Clearing ns makes every later lookup use no namespace, the TxInfAndSts loop
                // included, so once this fallback is taken the whole report is read unqualified.
                ns = null;
                cstmrPmtStsRpt = HSBL_DC_Utils.getElement(root, "CstmrPmtStsRpt", ns);
            }
            Element OrgnlPmtInfAndSts = HSBL_DC_Utils.getElementNotNull(cstmrPmtStsRpt, "OrgnlPmtInfAndSts", ns);
            List<Element> list = OrgnlPmtInfAndSts.getChildren("TxInfAndSts",ns);
            for(Element ele:list){
                // OrgnlEndToEndId is the key that selectPaymentInfo matches against the batch's
                // payments.
                String seqId = ele.getChildText("OrgnlEndToEndId",ns);
                String TxSts = ele.getChildText("TxSts",ns);
                Element StsRsnInf = ele.getChild("StsRsnInf",ns);
                // The message defaults to the status code and is replaced by AddtlInf when
                // StsRsnInf exists. If that element has no AddtlInf, the message becomes null.
                String txMsg = TxSts;
                if(StsRsnInf!=null){
                    txMsg = StsRsnInf.getChildText("AddtlInf",ns);
                }
                // Entries with no end-to-end ID, or with one that matches no payment, are skipped
                // and leave that payment's state unchanged.
                if (StringUtils.isEmpty(seqId)) {
                    continue;
                }
                PaymentInfo paymentInfo = EBGBusinessUtils.selectPaymentInfo(paymentInfos, seqId);

                // Status codes map in this order: RJCT to FAIL; PART, ACCP, ACTC and ACWC to
                // SUBMITED; ACSC and ACSP to SUCCESS; any other code, or a missing TxSts, to
                // UNKNOWN. For example, TxSts ACSP with AddtlInf X gives SUCCESS with message X.
                if (null == paymentInfo) {
                    continue;
                } else if ("RJCT".equals(TxSts)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.FAIL, "", TxSts, txMsg);
                } else if ("PART".equals(TxSts) || "ACCP".equals(TxSts) || "ACTC".equals(TxSts) || "ACWC".equals(TxSts)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUBMITED, "", TxSts, txMsg);
                } else if ("ACSC".equals(TxSts) || "ACSP".equals(TxSts)) {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.SUCCESS, "", TxSts, txMsg);
                } else {
                    EBGBusinessUtils.setPaymentState(paymentInfo, PaymentState.UNKNOWN, "", TxSts, txMsg);
                }
            }
        }

        // The response wraps the same list, so payments the report never mentions keep whatever
        // state they had before.
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "devuser";
    }

    @Override
    public String getBizCode() {
        // The business code is the same metadata key constant that getConnection uses to look up
        // the query URI.
        return HsblMetaDataImpl.queryPayURI;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("付款结果查询", "BulkQueryPayImpl_4", "ebg-aqap-banks-hsbl-dc");
    }

    @Override
    public int getBatchSize() {
        // The batch size is 10, the same value PaymentImpl declares for bulk payments.
        return 10;
    }
}
