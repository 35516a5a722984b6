/*
 * Builds the Sichuan upload file with no empty first line, one "|"-separated line per detail. The
 * bank detail serial number goes in the last column, and result lines are matched back to their
 * details by that number.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil;

import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 四川模板（首行不空）：序号|账号|户名|金额|摘要|备注，备注为银行明细流水号
 */
public class FileHelper4Sichuan implements FileHelper {
    private static final String SEPERATOR = "|";

    @Override
    public String packFileContent(PaymentInfo[] paymentInfos) {
        StringBuilder sBuffer = new StringBuilder();
        for (PaymentInfo info : paymentInfos) {
            sBuffer.append(info.getBankSerialNo()).append(SEPERATOR)
                    .append(info.getIncomeAccNo()).append(SEPERATOR)
                    .append(info.getIncomeAccName()).append(SEPERATOR)
                    .append(info.getAmount().toString()).append(SEPERATOR)
                    .append(info.getExplanation()).append(SEPERATOR)
                    .append(info.getBankDetailSeqId()).append("\n");
        }
        return sBuffer.toString();
    }

    @Override
    public Map<String, String> parseFileContent(String fileContent) {
        // Column 5 is the remark column written by packFileContent, so it holds the same value
        // genKey returns.
        return FileHelper.parseResult(fileContent, SEPERATOR, columns -> columns[5].trim());
    }

    @Override
    public String genKey(PaymentInfo info) {
        return info.getBankDetailSeqId();
    }
}
