/*
 * Builds a pipe-delimited text file from the payment array given at construction and uploads it
 * through the inherited proxy doBiz. uploadFile passes the file name on, getFileContent renders
 * the stored payments, and getUploadFile and getCharSetName supply the operation name and UTF-8
 * charset.
 */
package kd.ebg.aqap.banks.gzrcb.dc.service.payment;

import kd.ebg.aqap.business.proxy.AbstractProxyUploadImpl;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBServiceException;

public class GzrcbFileUploadImpl extends AbstractProxyUploadImpl {
    private PaymentInfo[] paymentInfos;
    private static String uploadFile = "uploadFile";

    public GzrcbFileUploadImpl(PaymentInfo[] paymentInfos) {

        this.paymentInfos = paymentInfos;
    }

    public boolean uploadFile(String fileName) throws EBServiceException {

        return super.doBiz(fileName);
    }

    public String getUploadFile() {

        return uploadFile;
    }

    /**
     * Each payment becomes one line of payee account, payee name, amount, bank detail sequence id
     * and explanation, each followed by a pipe and then CRLF, so every line ends in a trailing
     * pipe. An empty array gives an empty string, and a null text field is written as "null" by
     * StringBuilder.
     */
    public String getFileContent() {
        StringBuilder fileContent = new StringBuilder();
        for (PaymentInfo paymentInfo : paymentInfos) {
            fileContent.append(paymentInfo.getIncomeAccNo()).append("|").
                    append(paymentInfo.getIncomeAccName()).append("|").
                    append(paymentInfo.getAmount().toString()).append("|").
                    append(paymentInfo.getBankDetailSeqId()).append("|").
                    append(paymentInfo.getExplanation()).append("|").append("\r\n");
        }
        return fileContent.toString();
    }


    @Override
    public String getCharSetName() {
        return "UTF-8";
    }

}
