/*
 * Adapts the shared proxy download base class for this bank: downloadFile hands the file name to
 * the inherited doBiz, and the overridden getters supply the operation name and the UTF-8 charset.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment;

import kd.ebg.aqap.business.proxy.AbstractProxyDownloadImpl;
import kd.ebg.egf.common.exception.EBServiceException;

public class GzrcbFileDownloadImpl extends AbstractProxyDownloadImpl {
    private static String downloadFile = "downloadFile";

    public String downloadFile(String fileName) throws EBServiceException {
        return super.doBiz(fileName);
    }

    @Override
    public String getDownloadFile() {
        return downloadFile;
    }


    @Override
    public String getCharSetName() {
        return "UTF-8";
    }
}
