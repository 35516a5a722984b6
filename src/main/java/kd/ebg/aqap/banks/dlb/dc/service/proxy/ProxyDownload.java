/*
 * Supplies the download name "fetchFile" and the UTF-8 charset name to its proxy download base
 * class.
 */
package kd.ebg.aqap.banks.dlb.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

public class ProxyDownload extends AbstractProxyDownloadImpl {

    public String getDownloadFile() {
        return "fetchFile";
    }

    public String getCharSetName() {
        return "UTF-8";
    }
}
