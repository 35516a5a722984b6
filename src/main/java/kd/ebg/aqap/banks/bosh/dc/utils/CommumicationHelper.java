/*
 * Low-level helpers for the bank channel: converting text to bytes in a named charset, exchanging
 * one request and reply over an open connection, and reading the communication charset from the
 * current EBContext.
 */
package kd.ebg.aqap.banks.bosh.dc.utils;

import java.io.InputStream;
import java.io.OutputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public class CommumicationHelper {
    /**
     * An unknown charset name is reported as a service exception that names the charset.
     */
    public static byte[] getByte(String msg, String encoding){
        try {
            return msg.getBytes(encoding);
        } catch (Exception e) {
           throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("字符集转换异常  --> %s", "CommumicationHelper_1", "ebg-aqap-banks-bosh-dc", new Object[0]), encoding), e);
        }
    }

    public static String sendAndRecvMessage(IConnection conn, OutputStream outputStream, String sendMsg) {
        // The input stream is obtained before sending and is closed here. The output stream
        // belongs to the caller, which closes it.
        try (InputStream inputStream = conn.getInputStream()) {
            IOUtils.sendFully(outputStream, sendMsg);
            String rspStr = IOUtils.readFully(inputStream);
            return rspStr;
        } catch (Throwable t) {
            throw EBExceiptionUtil.serviceException(t);
        }
    }

    /**
     * 获取通信使用的编码方式
     */
    public static String getEncoding4Comm(){
        return EBContext.getContext().getCharsetName();
    }
}
