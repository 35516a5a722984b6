/*
 * Sends a plain signature string to the signing server over a sign connection and returns the raw
 * reply text, which Packer.parseSign then parses. A single shared instance is used, and it holds
 * no per-call state.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.utils;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.impl.AbstractImpl;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public class SignUtil extends AbstractImpl {

    /**
     * Eagerly created singleton. Each call builds its own factory and connection, so calls share
     * no connection.
     */
    private static SignUtil instance = new SignUtil();

    public static SignUtil getInstance() {
        return instance;
    }

    public String sendAndRecvMsg(String rqstStr) {

        // The URI and content-type must be set on the factory before createSignConnection, which
        // reads them when building the connection.
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        factory.setUri("/servlet/ABC95599.Trans");
        factory.setHttpHeader("Content-Type", "INFOSEC_SIGN/1.0");

        IConnection conn = factory.createSignConnection();
        String rspStr = "";
        // In a unit-test context no connection is opened, and rspStr is returned at its initial
        // value without any signing.
        if (!EBContext.getContext().isUnitTest()) {

            try {
                // Opens the connection, writes the request, then reads the whole reply.
                // Try-with-resources closes both streams, and any exception along the way is
                // rethrown as a service exception.
                openConnection(conn);
                try (OutputStream os = getOutputStream(conn)) {
                    send(os, rqstStr);
                    try (InputStream is = getInputStream(conn)) {
                        rspStr = recv(is);
                        closeOutputStreamQuietly(os);
                        closeInputStreamQuietly(is);
                    }
                }
            } catch (Exception e) {
                throw EBExceiptionUtil.serviceException(e);
            }
        }
        return rspStr;
    }
}
