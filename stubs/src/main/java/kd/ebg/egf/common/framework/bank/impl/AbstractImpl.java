// Stand-in for the EBG framework's (kd.ebg.egf) connect-send-receive template of a bank call: a subclass packs the
// message, takes a connection from getConnectionFactory() (configured by its configFactory hook: uri, HTTP headers),
// opens it, send()s the message in the bank login's charset and recv()s the whole answer. The PROCESS_* flags are
// the stages the subclass records in EBContext (same numbers as EBExceptionEnum).
package kd.ebg.egf.common.framework.bank.impl;

import java.io.InputStream;
import java.io.OutputStream;

import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;
import kd.ebg.egf.common.framework.communication.LoggerConnection;
import kd.ebg.egf.common.framework.communication.util.IOUtils;

public abstract class AbstractImpl {

    public static final int PROCESS_PACK = 1;
    public static final int PROCESS_CONNECTION = 2;
    public static final int PROCESS_CONNECTED = 3;
    public static final int PROCESS_PARSE = 4;
    public static final int LOGIN_PROCESS_PACK = 11;
    public static final int LOGIN_PROCESS_CONNECTION = 12;
    public static final int LOGIN_PROCESS_CONNECTED = 13;
    public static final int LOGIN_PROCESS_PARSE = 14;
    public static final int SIGN_PROCESS_PACK = 21;
    public static final int SIGN_PROCESS_CONNECTION = 22;
    public static final int SIGN_PROCESS_CONNECTED = 23;
    public static final int SIGN_PROCESS_PARSE = 24;
    public static final int PROXY_PROCESS_PACK = 31;
    public static final int PROXY_PROCESS_CONNECTION = 32;
    public static final int PROXY_PROCESS_CONNECTED = 33;
    public static final int PROXY_PROCESS_PARSE = 34;

    /** A factory for the current bank login, after the subclass's configFactory. */
    public ConnectionFactory getConnectionFactory() {
        ConnectionFactory factory = ConnectionFactory.getInstanceAutoInit();
        configFactory(factory);
        return factory;
    }

    /** Hook: set the uri and HTTP headers of the bank's interface. */
    public void configFactory(ConnectionFactory factory) {
    }

    /** The connection to the bank front-end machine. */
    public IConnection getConnection(ConnectionFactory factory) {
        return factory.createExchangeConnection();
    }

    public IConnection getFrontProxyConnection(ConnectionFactory factory) {
        return factory.createFrontProxyConnection();
    }

    public IConnection getFrontProxyExtConnection(ConnectionFactory factory) {
        return factory.createFrontProxyConnection();
    }

    public IConnection getFileConnection(ConnectionFactory factory) {
        return factory.createFileConnection();
    }

    public void openConnection(IConnection connection) {
        connection.openConnection();
    }

    public OutputStream getOutputStream(IConnection connection) {
        return connection.getOutputStream();
    }

    public InputStream getInputStream(IConnection connection) {
        return connection.getInputStream();
    }

    /** Writes the message in the bank login's charset and closes the stream, which ends the request. */
    public void send(OutputStream out, String message) {
        LoggerConnection.writeLogger("send to bank (" + RequestContextUtils.getCharset() + ")", message);
        IOUtils.sendFully(out, message);
    }

    /** Reads the bank's whole answer in the bank login's charset. */
    public String recv(InputStream in) {
        String answer = IOUtils.readFully(in);
        LoggerConnection.writeLogger("received from bank", answer);
        return answer;
    }

    public void closeOutputStreamQuietly(OutputStream out) {
        IOUtils.closeOutputStreamQuietly(out);
    }

    public void closeInputStreamQuietly(InputStream in) {
        IOUtils.closeInputStreamQuietly(in);
    }
}
