/*
 * Sets up the front proxy's downloads of receipts and statements: the proxy service method is
 * "fetchFile", and downloaded files are decoded as UTF-8.
 */
package kd.ebg.aqap.banks.bod.cmp.service;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;

/**
 * 前置机代理下载实现类
 */
public class ProxyDownload extends AbstractProxyDownloadImpl {


    /**
     * @return 代理下载回单、对账单的Service方法名
     */
    @Override
    public String getDownloadFile() {
        return "fetchFile";
    }

    /**
     * 对下载文件使用的字符编码
     *
     * @return
     */
    @Override
    public String getCharSetName() {
        return "UTF-8";
    }
}
