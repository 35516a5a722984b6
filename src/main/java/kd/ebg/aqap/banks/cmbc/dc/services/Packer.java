/*
 * Builds the shared request envelope for this bank's XML messages. The root is CMBC, with a
 * requestHeader that carries the transaction code, the client id, the user id and password read
 * from the current request's bank parameters, the client time and a fixed language. Callers add
 * their own xDataBody to the returned root and then serialise it.
 */
package kd.ebg.aqap.banks.cmbc.dc.services;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import kd.ebg.aqap.banks.cmbc.dc.CmbcDcMetaDataImpl;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

/**
 * 民生银行报文组包：&lt;CMBC&gt;根节点，请求头 requestHeader（交易码、客户号、操作员及密码、客户端时间）
 */
public class Packer {

    /**
     * The one request path for this bank; both payment services set it on their connection factory
     * through getURL.
     */
    private static final String URL = "/cmbc/b2e";

    public static String getURL() {
        return URL;
    }

    /**
     * Must run inside a request context, because the three credential fields are read from it.
     * Each call builds a new tree.
     */
    public static Element createMessageWithHead(String trnCode) {
        Element root = JDomUtils.createRoot("CMBC");
        Element header = JDomUtils.addChild(root, "requestHeader");
        JDomUtils.addChild(header, "trnCode", trnCode);
        JDomUtils.addChild(header, "clientId", RequestContextUtils.getBankParameterValue(CmbcDcMetaDataImpl.CLIENT_ID));
        JDomUtils.addChild(header, "userId", RequestContextUtils.getBankParameterValue(CmbcDcMetaDataImpl.USER_ID));
        JDomUtils.addChild(header, "userPswd", RequestContextUtils.getBankParameterValue(CmbcDcMetaDataImpl.USER_PSWD));
        // The client time comes from the server's local clock when the message is built, to the
        // second, with a space between date and time.
        JDomUtils.addChild(header, "dtClient", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        JDomUtils.addChild(header, "language", "chs");
        return root;
    }
}
