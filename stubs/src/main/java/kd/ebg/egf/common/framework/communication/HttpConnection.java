// Stand-in for the EBG framework's (kd.ebg.egf) HTTP connection: POSTs to http://host:port/uri with the given headers (timeout in minutes).
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.ebg.egf.common.exception.EBExceiptionUtil;

public class HttpConnection implements IConnection {

    private final String url;
    private final Map<String, String> headers;
    private final int timeoutMillis;
    protected HttpURLConnection connection;

    public HttpConnection(String host, int port, String uri, Map<String, String> headers, int timeoutMinutes) {
        this.url = protocol() + "://" + host + ":" + port + (uri == null ? "" : (uri.startsWith("/") ? uri : "/" + uri));
        this.headers = headers;
        this.timeoutMillis = (int) TimeUnit.MINUTES.toMillis(timeoutMinutes);
    }

    protected String protocol() {
        return "http";
    }

    @Override
    public void openConnection() {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            connection.connect();
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException("connect " + url + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return connection.getOutputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException("send to " + url + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            return connection.getInputStream();
        } catch (IOException e) {
            throw EBExceiptionUtil.connectionException("receive from " + url + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    public String getUrl() {
        return url;
    }
}
