/*
 * Builds the single-payment status query sent to the bank. It is an XML StatusEnquiry carrying the
 * profile ID and the payment's reference ID, encrypted through HsblPgpHelper and sent as the
 * paymentEnquiryBase64 field of a JSON body. The XML is rendered in the request context's charset
 * before encryption.
 */
package kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.HsblMetaDataImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.HsblPgpHelper;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * @Description 单笔交易查询接口 Request
 */
public class QueryPayPacker {

    public static String packQueryPay(PaymentInfo[] paymentInfos) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(QueryPayPacker.class);

        Element StatusEnquiry = JDomUtils.createRoot("StatusEnquiry");
        String ProfileID = RequestContextUtils.getBankParameterValue(HsblMetaDataImpl.profileId);
        JDomUtils.addChild(StatusEnquiry, "ProfileID", ProfileID);
        Element Key = JDomUtils.addChild(StatusEnquiry, "Key");
        // Only the first payment is read, so the array must hold at least one entry. The caller's
        // batch size of one keeps each request to a single payment.
        String referenceId = PaymentInfoSysFiled.get(paymentInfos[0], "hsbl_referenceId");
        JDomUtils.addChild(Key, "ReferenceID", referenceId);

        // The other key fields are sent as empty elements, which leaves ReferenceID as the only
        // populated lookup key.
        JDomUtils.addChild(Key, "MessageID", "");
        JDomUtils.addChild(Key, "BatchID", "");
        JDomUtils.addChild(Key, "TransactionID", "");
        String xml = JDomUtils.root2String(StatusEnquiry, RequestContextUtils.getCharset());

        String base64;
        try {
            base64 = HsblPgpHelper.encry(xml);

            JSONObject request = new JSONObject();
            request.put("paymentEnquiryBase64", base64);

            logger.info("发送银行:" + request.toJSONString());
            return request.toJSONString();
        } catch (Throwable e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签名加密时发生异常:%s", "QueryPayPacker_1", "ebg-aqap-banks-hsbl-dc", new Object[0]), e.getMessage()), e);
        }
    }
}
