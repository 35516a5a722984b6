/*
 * Base for bank implementations that talk to a file front-end machine. A subclass supplies pack
 * and parse, and doBiz runs pack, then a send and receive over a file connection, then parse.
 * Before each stage the current EBContext process flag is set to the matching stage (pack,
 * connection, connected, parse), so a failure is tagged with the stage where it happened. doBiz
 * rethrows any exception as a service exception. Transport errors inside sendAndRecvMsg are
 * swallowed and yield an empty response instead.
 */
package kd.ebg.aqap.business.file;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBExceptionEnum;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 和文件前置机进行通讯
 */
public abstract class AbstractFileImpl extends AbstractImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(AbstractFileImpl.class);

    /**
     * 规范报文为银企互联的协议文件
     */
    public abstract String pack();

    /**
     * 解析协议文件
     * @param rspStr
     */
    public abstract String parse(String rspStr);

    public String doBiz() {
        try {
            // 组包
            EBContext.getContext().setProcessFlag(EBExceptionEnum.PACK_EXCEPTION.getId());
            String rqstStr  = this.pack();// 请求报文
            logger.info("请求指令:" + rqstStr);
            String rspStr  = this.sendAndRecvMsg(rqstStr);
            logger.info("响应报文:" + rspStr);
            // 解析
            EBContext.getContext().setProcessFlag(EBExceptionEnum.PARSE_EXCEPTION.getId());
            // parse receives an empty string when connecting, sending or receiving failed, so
            // implementations must handle an empty response.
            return this.parse(rspStr);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }

    }



    private String sendAndRecvMsg(String rqstStr) {
        try{
            EBContext.getContext().setProcessFlag(EBExceptionEnum.CONNECTION_EXCEPTION.getId());
            // 连接
            ConnectionFactory factory = getConnectionFactory();
            IConnection conn =getFileConnection(factory);
            this.openConnection(conn);
            // 发送
            EBContext.getContext().setProcessFlag(EBExceptionEnum.CONNECTED_EXCEPTION.getId());
            // The input stream is fetched only after the request has been written and the output
            // stream closed.
            try(OutputStream os = this.getOutputStream(conn)){
                this.send(os, rqstStr);
                closeOutputStreamQuietly(os);
                try(InputStream is = this.getInputStream(conn)){
                    String rspStr = this.recv(is);
                    closeInputStreamQuietly(is);
                    return rspStr;
                }
            }
        }catch(Exception e) {
            // 接收异常，暂不处理
            return "";
        }
    }
}
