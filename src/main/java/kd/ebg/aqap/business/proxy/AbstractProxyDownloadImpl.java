/*
 * Downloads a named file through the front proxy in one XML request and reply, and returns the
 * file content from the reply. doBiz runs the steps in order: it switches the shared EBContext
 * charset to the subclass charset, builds the request with packDownlaodFileXML, exchanges it in
 * sendAndRecvMsg, then checks the reply in parseDownlaodFileXML, setting the context process flag
 * before each stage. The packer and the parser both read the charset from the context, so it must
 * be set before either runs. doBiz restores the login charset afterwards whether or not a step
 * fails.
 */
package kd.ebg.aqap.business.proxy;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public abstract class AbstractProxyDownloadImpl extends AbstractBankXmlImpl {

    public abstract String getDownloadFile();

    public abstract String getCharSetName();

    /**
     * Generates a fresh sequence number, so each head built this way carries its own sequence.
     */
    public static Element createHead(String bizType) {
        return createHead(bizType, Sequence.genSequence());
    }

    public static Element createHead(String bizType, String seqno) {
        Element head = new Element("head");
        // reqDate is basic ISO with no separators (eight digits, year then month then day).
        // reqTime uses hyphens, so 14:03:07 is written "14-03-07".
        JDomUtils.addChild(head, "reqDate", LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(head, "reqTime", LocalTime.now().format(DateTimeFormatter.ofPattern("HH-mm-ss")));
        JDomUtils.addChild(head, "bizType", bizType);
        JDomUtils.addChild(head, "sequence", seqno);
        return head;
    }

    public static BankResponse parseHeader(Element root) {
        // rspcode is mandatory, and the localized "response code" label names it if it is missing.
        // rspMsg is read with the null-as-blank variant instead.
        Element Head = JDomUtils.getChildElementNotNull(root, "head");
        String IBSReturnCode = JDomUtils.getChildTextNotNull(Head, "rspcode",
                ResManager.loadKDString("响应码", "AbstractProxyDownloadImpl_0", "ebg-aqap-business"));
        String IBSReturnMsg = JDomUtils.getChildTextNullAsBlank(Head, "rspMsg");
        BankResponse response = new BankResponse();
        response.setResponseCode(IBSReturnCode);
        response.setResponseMessage(IBSReturnMsg);
        return response;
    }

    public String doBiz(String fileName) {
        // The send step is skipped only when running as a unit test with empty test data. In that
        // case that empty value is returned as is, without parsing.
        String rspStr = EBContext.getContext().getUnitTestData();
        // Kept so the finally block can give the caller its charset back after this exchange used
        // the subclass charset.
        String loginCharSetName = RequestContextUtils.getCharset();
        try {
            EBContext.getContext().setCharsetName(getCharSetName());
            //组包
            EBContext.getContext().setProcessFlag(PROXY_PROCESS_PACK);
            String rqstStr = packDownlaodFileXML(fileName);
            //连接发送
            boolean isTest = EBContext.getContext().isUnitTest();
            if (isTest && (StringUtils.isEmpty(rspStr))) {
                return rspStr;
            } else {
                rspStr = sendAndRecvMsg(rqstStr);
            }
            //解析
            EBContext.getContext().setProcessFlag(PROXY_PROCESS_PARSE);
            return parseDownlaodFileXML(rspStr);
        } catch (Exception e) {
            // Every failure, including the service exceptions thrown while parsing, is stored in
            // the context and then rethrown wrapped again by serviceException.
            EBContext.getContext().setExceptionMsg(e);//出现异常后把异常信息放入上下文里
            throw EBExceiptionUtil.serviceException(e);
        } finally {
            EBContext.getContext().setCharsetName(loginCharSetName);
        }
    }


    /**
     * 组包
     */
    private String packDownlaodFileXML(String fileName) {
        // Builds simulator > head + body > reqPara > fileName, with the head's bizType taken from
        // getDownloadFile.
        Element simulator = JDomUtils.createRoot("simulator");
        Element head = createHead(getDownloadFile());
        JDomUtils.addChild(simulator, head);

        Element body = JDomUtils.addChild(simulator, "body");
        Element reqPara = JDomUtils.addChild(body, "reqPara");
        JDomUtils.addChild(reqPara, "fileName", fileName);
        return JDomUtils.root2String(simulator, EBContext.getContext().getCharsetName());
    }

    /**
     * 解析
     */
    private String parseDownlaodFileXML(String rspStr) {
        // Checks the reply at two levels. The header rspcode must equal "BIZ_SUCCESS" exactly,
        // including case. The body status code only has to match "BIZ_SUCCESS" or "SUCCESS"
        // ignoring case, so "success" passes the body check but would fail the header check.
        Element root = JDomUtils.string2Root(rspStr, EBContext.getContext().getCharsetName());
        BankResponse rsp = parseHeader(root);
        if (!"BIZ_SUCCESS".equals(rsp.getResponseCode())) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载异常 ,%1$s %2$s", "AbstractProxyDownloadImpl_4", "ebg-aqap-business"),
                    rsp.getResponseCode(), rsp.getResponseMessage()));
        }

        Element body = JDomUtils.getChildElementNotNull(root, "body");
        Element rspPara = JDomUtils.getChildElementNotNull(body, "rspPara");
        Element status = JDomUtils.getChildElementNotNull(rspPara, "status");
        String ReturnCode = JDomUtils.getChildTextTrimNotNull(status, "code",
                ResManager.loadKDString("业务状态码", "AbstractProxyDownloadImpl_2", "ebg-aqap-business"));
        String ReturnMsg = JDomUtils.getChildTextTrim(status, "msg");
        if (!"BIZ_SUCCESS".equalsIgnoreCase(ReturnCode)
                && !"SUCCESS".equalsIgnoreCase(ReturnCode)) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件下载失败 ,%1$s %2$s", "AbstractProxyDownloadImpl_5", "ebg-aqap-business"),
                    ReturnCode, ReturnMsg));
        }
        // Read with the trimming variant, so leading and trailing whitespace around the content is
        // dropped.
        String fileContent = JDomUtils.getChildTextTrim(rspPara, "fileContent");
        return fileContent;
    }

    /**
     * 连接代理，发送报文并接收返回报文
     */
    private String sendAndRecvMsg(String rqstStr) {
        try {
            // The flag is set to CONNECTION before the connection is opened and to CONNECTED once
            // it is open. This records how far the exchange got before any failure.
            EBContext.getContext().setProcessFlag(PROXY_PROCESS_CONNECTION);
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn = getFrontProxyConnection(factory);
            openConnection(conn);

            EBContext.getContext().setProcessFlag(PROXY_PROCESS_CONNECTED);
            try (OutputStream os = getOutputStream(conn)) {
                send(os, rqstStr);
                // The output stream is closed as soon as the request is written, before the
                // response stream is requested. The try-with-resources blocks close each stream
                // again on exit.
                closeOutputStreamQuietly(os);
                try (InputStream is = getInputStream(conn)) {
                    String rspStr = recv(is);
                    closeInputStreamQuietly(is);
                    return rspStr;
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }
}
