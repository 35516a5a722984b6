/*
 * Moves batch-pay files through the proxy service, using UTF-8 in both directions. downloadFile
 * runs the inherited download under the name fetchFile and returns its result. uploadFile builds a
 * one-off upload object holding the given content under the name uploadFile, then runs it for the
 * file name.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;
import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;

/**
 * 经金蝶代理服务（与建行前置机同机部署，端口frontProxy_port）存取前置机上的批量代发文件：
 * 上传代发明细文件供6W2102提交，下载6W0111取回的处理结果文件
 */
public class CCB_DCFileUtil extends AbstractProxyDownloadImpl {

    @Override
    public String getDownloadFile() {
        return "fetchFile";
    }

    @Override
    public String getCharSetName() {
        return "UTF-8";
    }

    public String downloadFile(String fileName) {
        return doBiz(fileName);
    }

    public boolean uploadFile(String fileName, String fileContent) {
        return new AbstractProxyUploadImpl() {
            @Override
            public String getUploadFile() {
                return "uploadFile";
            }

            @Override
            public String getFileContent() {
                return fileContent;
            }

            @Override
            public String getCharSetName() {
                // Delegates to the outer class, so an upload always uses the same charset as a
                // download.
                return CCB_DCFileUtil.this.getCharSetName();
            }
        }.doBiz(fileName);
    }
}
