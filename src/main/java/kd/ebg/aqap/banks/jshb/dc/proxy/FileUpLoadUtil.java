/*
 * Holds file text to be uploaded through the proxy upload base class, and supplies that class with
 * the content and the UTF-8 charset.
 */
package kd.ebg.aqap.banks.jshb.dc.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

/**
 * 文件上传工具类
 */
public class FileUpLoadUtil extends AbstractProxyUploadImpl {

    private static String uploadFile = "uploadFile";

    private final String fileContent;

    public FileUpLoadUtil(String fileContent) {
        this.fileContent = fileContent;
    }

    public String getUploadFile() {
        return uploadFile;
    }

    @Override
    public String getFileContent() {
        return fileContent;
    }

    @Override
    public String getCharSetName() {
        return "UTF-8";
    }
}
