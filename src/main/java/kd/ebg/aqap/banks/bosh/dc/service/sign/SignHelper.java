/*
 * Sends a message to a signing service and returns the signature from its reply. sign builds a msg
 * request whose head is fixed (type 0, id 1005, serial 0, version 1) and whose body carries the
 * original text and its byte length. doSign sends that request over a sign connection and reads
 * the whole reply. getSignedData parses the reply in GBK and returns the trimmed signed_data text.
 * The one-argument sign treats its input as XML, and BankBusinessConfig.isSignHasCDATA decides
 * whether the original text is wrapped in CDATA.
 */
package kd.ebg.aqap.banks.bosh.dc.service.sign;

import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.bosh.dc.utils.CommumicationHelper;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.CDATA;
import org.jdom2.Element;

public class SignHelper {
    private static final EBGLogger logger = EBGLogger.getInstance()
            .getLogger(SignHelper.class);

    /**
     * 获得签名后的数据
     * @param orgMsg
     * @param isXml 是否为xml，xml去掉格式化的换行符和缩进
     * @return
     * @throws EBServiceException
     */
    public static String sign(String orgMsg, boolean isXml) throws EBServiceException {
        logger.info("签名原始内容:" + orgMsg);
        //创建一个签名请求
        String signMsg = createSignRequest(orgMsg, isXml);
        String signRspMsg = doSign(signMsg);
        logger.info("签名返回内容:" + signRspMsg);
        // 返回内容缺少xml声明时补上
        if (!signRspMsg.startsWith("<?xml")) {
            signRspMsg = "<?xml version=\"1.0\" encoding=\"gb2312\"?><msg>" + signRspMsg;
        }
        String signedData = getSignedData(signRspMsg);
        logger.info("签名成功.");
        return signedData;
    }

    public static String createSignRequest(String orgMsg, boolean isXml) throws EBServiceException {
        Element msg_head = new Element("msg_head");
        JDomUtils.addChild(msg_head,"msg_type","0");
        JDomUtils.addChild(msg_head, "msg_id", "1005");
        JDomUtils.addChild(msg_head, "msg_sn", "0");
        JDomUtils.addChild(msg_head, "version", "1");

        Element msg_body = new Element("msg_body");
        // For XML input, indentation and line separators are stripped first, so the embedded text
        // and the length reported below both refer to the compact form.
        if (isXml) {
            orgMsg = JDomUtils.xml2XmlWithOutIndentLineSeparator(orgMsg, "GBK");
        }
        // The length is a byte count in the communication charset, not a character count, so a
        // multibyte character adds more than one.
        JDomUtils.addChild(msg_body, "origin_data_len",
                "" + CommumicationHelper.getByte(orgMsg, CommumicationHelper.getEncoding4Comm()).length);
        if (BankBusinessConfig.isSignHasCDATA()) {
            Element originData = JDomUtils.addChild(msg_body, "origin_data");
            originData.addContent(new CDATA(orgMsg));
        } else {
            JDomUtils.addChild(msg_body, "origin_data", orgMsg);
        }

        Element msg = new Element("msg");
        JDomUtils.addChild(msg, msg_head);
        JDomUtils.addChild(msg, msg_body);
        String str = "";
        // Both branches serialize the same way. Without CDATA the serializer escapes < and >
        // inside origin_data, and the replacements turn them back so the service receives raw
        // markup.
        if(BankBusinessConfig.isSignHasCDATA()) {
            str = JDomUtils.root2StringNoIndentLineNoSeparator(msg, "GBK");
        } else {
            str = JDomUtils.root2StringNoIndentLineNoSeparator(msg, "GBK");
            str = str.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        }
        return str;
    }

    public static String sign(String orgMsg) throws EBServiceException {
        return sign(orgMsg, true);
    }

    public static String doSign(String signMsg) throws EBServiceException {
        try {
            ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
            // The connection is opened before its output stream is taken. The stream is closed by
            // try-with-resources once the reply has been read, and any Throwable, including
            // runtime errors, is rethrown as a service exception.
            IConnection conn = factory.createSignConnection();
            conn.openConnection();
            try (OutputStream outputStream = conn.getOutputStream()) {
                return CommumicationHelper.sendAndRecvMessage(conn, outputStream, signMsg);
            }
        } catch (Throwable t) {
            throw EBExceiptionUtil.serviceException(t);
        }
    }

    public static String getSignedData(String retSignMsg) throws EBServiceException {
        Element root = JDomUtils.string2Root(retSignMsg, "GBK");
        Element msg_body = root.getChild("msg_body");
        // An error_no element in the body marks a failed signature.
        String error_no = msg_body.getChildTextTrim("error_no");
        if (null != error_no) {
            String msg = String.format(ResManager.loadKDString("签名失败, error_no:%s", "SignHelper_2", "ebg-aqap-banks-bosh-dc", new Object[0]), error_no);
            logger.info(msg);
            EBExceiptionUtil.serviceException(msg);
        }
        String signed_data = msg_body.getChildTextTrim("signed_data");
        // A reply with no signed_data element ends in a service exception.
        if (signed_data != null)
            return signed_data;
        else {
            String msg = ResManager.loadKDString("获得signed_data数据失败", "SignHelper_1", "ebg-aqap-banks-bosh-dc", new Object[0]);
            logger.info(msg);
            throw EBExceiptionUtil.serviceException(msg);
        }
    }
}
