/*
 * Builds the upload file for the "guangdong_new" type as one pipe-separated line per payment,
 * ending with a newline. Parsing of the bank's result file is handed to FileHelper4Guangdong, and
 * payments are keyed by their bank detail sequence id.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil;

import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;

public class FileHelper4NewGuangdong implements FileHelper {
    private static final String SEPERATOR = "|";

    @Override
    public String packFileContent(PaymentInfo[] paymentInfos) {
        StringBuilder sBuffer = new StringBuilder();
        for (PaymentInfo info : paymentInfos) {
            // Field order is serial number, payee account, payee name, amount, bank flag, payee
            // bank, CNAPS code, explanation, then detail sequence id. The last field is what
            // genKey returns.
            sBuffer.append(info.getBankSerialNo()).append(SEPERATOR)
                    .append(info.getIncomeAccNo()).append(SEPERATOR)
                    .append(info.getIncomeAccName()).append(SEPERATOR)
                    .append(info.getAmount().toString()).append(SEPERATOR)
                    .append(info.is2SameBank() ? "0" : "1").append(SEPERATOR)
                    .append(info.getIncomeBankName()).append(SEPERATOR)
                    .append(info.getIncomeCnaps()).append(SEPERATOR)
                    .append(info.getExplanation()).append(SEPERATOR)
                    .append(info.getBankDetailSeqId()).append("\n");
        }
        return sBuffer.toString();
    }

    @Override
    public Map parseFileContent(String fileContent) {
        return new FileHelper4Guangdong().parseFileContent(fileContent);
    }

    @Override
    public String genKey(PaymentInfo info) {
        // QueryPayParser looks up each payment's result in the parsed map with this value.
        return info.getBankDetailSeqId();
    }
}
