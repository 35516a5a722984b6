// Stand-in for the EBG framework's (kd.ebg.egf) TCP socket connection to host:port (timeout in minutes). Closing the
// output stream half-closes the socket (the request is complete); the answer is read until the other side closes.
package kd.ebg.egf.common.framework.communication;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class TcpConnection implements IConnection {

    private final String host;
    private final int port;
    private final int timeoutMillis;
    private Socket socket;

    public TcpConnection(String host, int port, int timeoutMinutes) {
        this.host = host;
        this.port = port;
        this.timeoutMillis = (int) TimeUnit.MINUTES.toMillis(timeoutMinutes);
    }

    @Override
    public void openConnection() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            socket.setSoTimeout(timeoutMillis);
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException("connect " + getUrl() + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return new FilterOutputStream(socket.getOutputStream()) {
                @Override
                public void write(byte[] b, int off, int len) throws IOException {
                    out.write(b, off, len);
                }

                @Override
                public void close() throws IOException {
                    if (!socket.isClosed() && !socket.isOutputShutdown()) {
                        out.flush();
                        socket.shutdownOutput();
                    }
                }
            };
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException("send to " + getUrl() + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            return socket.getInputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException("receive from " + getUrl() + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public String getUrl() {
        return "tcp://" + host + ":" + port;
    }
}
