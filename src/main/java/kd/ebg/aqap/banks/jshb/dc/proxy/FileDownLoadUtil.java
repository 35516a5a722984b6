/*
 * Proxy download settings for this bank: the download command name is fetchFile and the charset
 * reported is UTF-8.
 */
package kd.ebg.aqap.banks.jshb.dc.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

/**
 * 文件下载工具类
 */
public class FileDownLoadUtil extends AbstractProxyDownloadImpl {

    private static String downloadFile = "fetchFile";

    public String getDownloadFile() {
        return downloadFile;
    }

    @Override
    public String getCharSetName() {
        return "UTF-8";
    }
}
