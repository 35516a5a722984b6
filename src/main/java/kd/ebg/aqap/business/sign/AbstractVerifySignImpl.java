/*
 * Sends packed data to a signing service for signature verification and turns the service's reply
 * into the returned result. doBiz drives the flow. The subclass packs the data, then
 * verifySignProcess gets a factory configured with the subclass URI and HTTP headers.
 * sendAndRecvMsg writes the data and reads the reply over a sign connection, and the subclass
 * parses that reply. Before each stage a process flag is set on the shared EBContext, so when a
 * call fails the context shows how far it got.
 */
package kd.ebg.aqap.business.sign;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractBankXmlImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * @description: 平台侧调用签名平台的验签逻辑实现
 */
public abstract class AbstractVerifySignImpl extends AbstractBankXmlImpl {


    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractVerifySignImpl.class);

    // 打包原文, 由外界的bizImpl完成
    public abstract String pack();

    /**
     * 解析验证签名响应报文，由外界的bizImpl完成
     *
     * @param rspStr 验证签名响应报文
     */
    public abstract String parse(String rspStr);

    /**
     * 服务端验签 或许需要特殊的URI
     */
    public abstract String getConnectionURI();

    /**
     * 获取 Http 头
     */
    public abstract Map<String, String> getHttpHeader();

    /**
     * Failures from packing, the exchange or parsing all reach this catch. The exception is
     * recorded in the context and rethrown as a service exception, so callers see one exception
     * type.
     */
    public String doBiz() {
        try {
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_PACK);
            String srcSign = pack();
            logger.info("开始验证签名");
            String signed = verifySignProcess(srcSign);
            logger.info("验证签名响应报文：{}", signed);
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_PARSE);
            return parse(signed);
        } catch (Exception e) {
            EBContext.getContext().setExceptionMsg(e);
            throw EBExceiptionUtil.serviceException(e);
        }

    }

    private String verifySignProcess(String rqstStr) {
        try {
            ConnectionFactory factory = getConnectionFactory();

            String rspStr = sendAndRecvMsg(factory, rqstStr);

            return rspStr;
        } catch (Exception e) {
            logger.error("验证签名过程发生异常", e);
            throw EBExceiptionUtil.serviceException(e);
        }


    }

    @Override
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();// <-- 初始化连接工厂
        String uri = getConnectionURI();
        // When the subclass returns a null or empty URI, the factory keeps the URI it was
        // initialised with.
        if (StringUtils.isNotEmpty(uri)) {
            factory.setUri(uri);
        }
        // 获取定制HTTP头
        Map<String, String> params = getHttpHeader();
        // The header map must not be null; an empty map means no custom headers, and every entry
        // is set on the factory.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            factory.setHttpHeader(key, value);// <-- 支持定制HTTP头 Content-Type

        }

        return factory;
    }


    private String sendAndRecvMsg(ConnectionFactory factory, String rqstStr) {
        try {
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_CONNECTION);
            IConnection conn = factory.createSignConnection();
            openConnection(conn);
            EBContext.getContext().setProcessFlag(SIGN_PROCESS_CONNECTED);
            // 发送
            try (OutputStream os = conn.getOutputStream();) {
                send(os, rqstStr);
                // The request stream is closed before the response stream is opened, which ensures
                // the full request is sent before reading starts.
                IOUtils.closeOutputStreamQuietly(os);

                // 接收数据
                try (InputStream is = conn.getInputStream()) {
                    String rspStr = recv(is);

                    IOUtils.closeInputStreamQuietly(is);

                    return rspStr;
                }
            }
        } catch (Exception ex) {

            throw EBExceiptionUtil.serviceException(ex);
        }
    }


}
