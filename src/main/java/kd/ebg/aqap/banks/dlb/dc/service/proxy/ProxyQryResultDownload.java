/*
 * Gives its proxy download base class the name "downloadFile" and the UTF-8 charset name to use.
 */
package kd.ebg.aqap.banks.dlb.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

public class ProxyQryResultDownload extends AbstractProxyDownloadImpl {

    public String getDownloadFile() {
        return "downloadFile";
    }

    public String getCharSetName() {
        return "UTF-8";
    }
}
