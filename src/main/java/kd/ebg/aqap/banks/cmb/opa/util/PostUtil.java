/*
 * Posts a form-encoded message to the gateway and returns the whole reply as text. Both public
 * methods share one path and differ only in how a failure to open the connection is reported.
 */
package kd.ebg.aqap.banks.cmb.opa.util;

import java.io.InputStream;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 向招行云直连网关（银企连接通道的 exchangeProtocol://ip:exchangePort + exchangeUri）POST表单报文并取回应答
 */
public class PostUtil {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(PostUtil.class);

    public static String sendMsg(String msg) {
        return post(msg, false);
    }

    /**
     * 付款专用：连接未建立时报文未发出，以ProxyCreateConnectionException标明付款失败；发出后的异常结果未知
     */
    public static String sendMsgForPay(String msg) {
        return post(msg, true);
    }

    private static String post(String msg, boolean pay) {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        factory.setUri(RequestContextUtils.getBankParameterValue("exchangeUri"));
        factory.setHttpHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        // The process flag moves from CONNECTION to CONNECTED only after openConnection succeeds,
        // so a failure can be told apart as happening before or after the connection opened.
        EBContext.getContext().setProcessFlag(AbstractImpl.PROCESS_CONNECTION);
        IConnection connection = factory.createExchangeConnection();
        try {
            connection.openConnection();
        } catch (EBServiceException e) {
            // For payments, the open failure is re-thrown under the code
            // ProxyCreateConnectionException, keeping the original message and cause; other
            // callers get the original exception.
            throw pay ? new EBServiceException("ProxyCreateConnectionException", e.getMessage(), e) : e;
        }
        EBContext.getContext().setProcessFlag(AbstractImpl.PROCESS_CONNECTED);
        logger.info("发送招行网关{}", connection.getUrl());
        IOUtils.sendFully(connection.getOutputStream(), msg);
        InputStream in = connection.getInputStream();
        try {
            return IOUtils.readFully(in);
        } finally {
            // The input stream is closed even when reading fails.
            IOUtils.closeInputStreamQuietly(in);
        }
    }
}
