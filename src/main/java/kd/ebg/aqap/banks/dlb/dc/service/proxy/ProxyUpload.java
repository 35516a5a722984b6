/*
 * Holds file content given at construction and hands it, with the name "uploadFile" and the UTF-8
 * charset name, to its proxy upload base class.
 */
package kd.ebg.aqap.banks.dlb.dc.service.proxy;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

public class ProxyUpload extends AbstractProxyUploadImpl {

    /**
     * Final and set only in the constructor, so getFileContent returns the same content each time.
     */
    private final String fileContent;

    public ProxyUpload(String fileContent){
        this.fileContent = fileContent;
    }

    public String getUploadFile() {
        return "uploadFile";
    }

    public String getFileContent() {
        return fileContent;
    }

    public String getCharSetName() {
        return "UTF-8";
    }
}
