/*
 * Sends a request string to the bank through a front-proxy connection and returns the reply text.
 * The connection comes from the inherited connection factory and is opened before any stream is
 * requested. Any exception along the way is rethrown wrapped by EBExceiptionUtil.serviceException.
 */
package kd.ebg.aqap.banks.boc.net.service.payment.oversea;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public class FrontProxy extends AbstractImpl {
    public String sendAndRecvMsg(String rqstStr) {
        // Stays empty only if recv returns nothing, because any failure before the return leaves
        // through the catch.
        String rspStr = "";
        try {
            ConnectionFactory factory = getConnectionFactory();
            IConnection connection = getFrontProxyExtConnection(factory);
            openConnection(connection);
            try (OutputStream os = getOutputStream(connection)) {
                send(os, rqstStr);
                try (InputStream is = getInputStream(connection)) {
                    rspStr = recv(is);
                    closeOutputStreamQuietly(os);
                    closeInputStreamQuietly(is);
                }
            }
            return rspStr;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

}
