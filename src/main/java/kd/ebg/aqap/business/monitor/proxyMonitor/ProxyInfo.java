/*
 * Holds the address, type, tenant and contact details of a front-end proxy, with plain getters and
 * setters. proxyType is compared against the SSLPROXY and CFCAPROXY constants. getName builds a
 * localized label from the tenant, ip, port and type, and getKey identifies the proxy by its
 * tenant ID alone.
 */
package kd.ebg.aqap.business.monitor.proxyMonitor;

import kd.bos.dataentity.resource.ResManager;

/*
 * 封装的代理信息类
 */
public class ProxyInfo {

    //软代理的值
    public static final int SSLPROXY = 1;
    //一体机的值
    public static final int CFCAPROXY = 2;

    protected String ip;
    protected int port;
    protected int proxyType;
    protected String customID;
    protected String email;
    protected String phoneNum;
    /**
     * The retry count starts at zero and only the setter changes it.
     */
    protected int retry = 0;

    public String getName() {
        // Any proxyType other than SSLPROXY, including an unset 0, gets the CFCAPROXY label.
        String proxyName = proxyType == SSLPROXY ? ResManager.loadKDString("SSL软代理", "ProxyInfo_0", "ebg-aqap-business", new Object[0]) : ResManager.loadKDString("一体机", "ProxyInfo_1", "ebg-aqap-business", new Object[0]);
        return String.format(ResManager.loadKDString("租户[%s]", "ProxyInfo_5", "ebg-aqap-business", new Object[0]), customID)
                + String.format(ResManager.loadKDString("前置机代理[%1$s:%2$s", "ProxyInfo_6", "ebg-aqap-business", new Object[0]), ip, port)
                + ","
                + String.format(ResManager.loadKDString("类型为%s]", "ProxyInfo_7", "ebg-aqap-business", new Object[0]), proxyName);
    }

    public String getKey() {
        // Two proxies with the same customID share a key, whatever their ip, port or type.
        return customID;
    }

    public static int getSSLPROXY() {
        return SSLPROXY;
    }

    public static int getCFCAPROXY() {
        return CFCAPROXY;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getProxyType() {
        return proxyType;
    }

    public void setProxyType(int proxyType) {
        this.proxyType = proxyType;
    }

    public String getCustomID() {
        return customID;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

}
