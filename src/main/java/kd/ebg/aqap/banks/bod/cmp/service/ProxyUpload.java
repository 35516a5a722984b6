/*
 * Holds the settings for a file upload: the form field name "uploadFile", UTF-8 encoding, and the
 * content last passed to setFileContent, which is null until it is set.
 */
package kd.ebg.aqap.banks.bod.cmp.service;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

public class ProxyUpload extends AbstractProxyUploadImpl {
    private String fileContent;

    @Override
    public String getUploadFile() {
        return "uploadFile";    // 返回字段名
    }

    @Override
    public String getFileContent() {
        return fileContent;      //返回文件内容
    }

    public void setFileContent(String content) {
        this.fileContent = content;
    }

    @Override
    public String getCharSetName() {
        return "UTF-8";      //文件编码格式
    }
}
