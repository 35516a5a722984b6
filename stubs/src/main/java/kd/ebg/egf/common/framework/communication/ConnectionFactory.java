// Stand-in for the EBG framework's (kd.ebg.egf) connection factory: builds the connection to the bank front-end (or its
// signing server, front proxy, file front-end) from the current bank login's parameters in the EBContext:
// ip, exchangePort, exchangeProtocol (HTTP/HTTPS/TCP), timeout (minutes); sign*, front proxy and file port keys.
package kd.ebg.egf.common.framework.communication;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.conf.IParameter;

public class ConnectionFactory {

    private final IParameter parameter;
    private final Map<String, String> httpHeaders = new LinkedHashMap<>();
    private String uri = "";

    private ConnectionFactory(IParameter parameter) {
        this.parameter = parameter;
    }

    public static ConnectionFactory getInstanceAutoInit() {
        return new ConnectionFactory(RequestContextUtils.getParameter());
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setHttpHeader(String key, String value) {
        httpHeaders.put(key, value);
    }

    public void addHeader(String key, String value) {
        httpHeaders.put(key, value);
    }

    public IConnection createExchangeConnection() {
        return create(param("ip"), param("exchangePort"), param("exchangeProtocol"), "HTTP", param("timeout"));
    }

    public IConnection createSignConnection() {
        return create(param("ip"), param("signPort"), param("signProtocol"), "HTTP", param("timeout"));
    }

    public IConnection createFrontProxyConnection() {
        return create(param("front_proxy_ip", "frontProxy_ip", "ip"),
                param("frontProxy_Port", "front_proxy_port", "frontProxy_port", "proxy_port"),
                param("frontProxyProtocol"), "TCP", param("frontProxy_timeOut", "timeout"));
    }

    public IConnection createFileConnection() {
        return create(param("ip"), param("filePort", "fileport", "frontProxy_Port", "front_proxy_port"), null, "TCP", param("timeout"));
    }

    private IConnection create(String host, String port, String protocol, String defaultProtocol, String timeout) {
        if (host == null || port == null) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("前置机的IP地址或端口号未配置", "ConnectionFactory_0", "ebg-aqap-common"));
        }
        int portNumber = Integer.parseInt(port.trim());
        int minutes = timeout == null ? 3 : Integer.parseInt(timeout.trim());
        switch (protocol == null ? defaultProtocol : protocol.trim().toUpperCase()) {
            case "HTTP":
                return new HttpConnection(host.trim(), portNumber, uri, httpHeaders, minutes);
            case "HTTPS":
                return new HttpsConnection(host.trim(), portNumber, uri, httpHeaders, minutes);
            case "TCP":
                return new TcpConnection(host.trim(), portNumber, minutes);
            default:
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("不支持的通讯协议：%s", "ConnectionFactory_1", "ebg-aqap-common"), protocol));
        }
    }

    /** The value of the first of the keys that the bank login sets, or null. */
    private String param(String... keys) {
        for (String key : keys) {
            String value = parameter.getBankParameter(key);
            if (value != null && !value.trim().isEmpty()) {
                return value;
            }
        }
        return null;
    }
}
