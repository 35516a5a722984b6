// Stand-in for the EBG framework's (kd.ebg.egf) HTTPS connection: as HttpConnection, over https (the JVM's trust store).
package kd.ebg.egf.common.framework.communication;

import java.util.Map;

public class HttpsConnection extends HttpConnection {

    public HttpsConnection(String host, int port, String uri, Map<String, String> headers, int timeoutMinutes) {
        super(host, port, uri, headers, timeoutMinutes);
    }

    @Override
    protected String protocol() {
        return "https";
    }

    /** A header of the bank's answer. */
    public String getHttpsHeaderField(String name) {
        return connection.getHeaderField(name);
    }
}
