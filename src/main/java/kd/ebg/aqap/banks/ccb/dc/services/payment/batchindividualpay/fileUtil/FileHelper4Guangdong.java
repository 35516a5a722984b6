/*
 * Writes the Guangdong upload file as the new Guangdong layout with an extra empty first line, and
 * matches each result line to its detail through the bank detail serial number in the ninth
 * column.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil;

import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 广东模板（首行空）：序号|账号|户名|金额|跨行标识|行名|联行号|摘要|备注，备注为银行明细流水号
 */
public class FileHelper4Guangdong implements FileHelper {

    @Override
    public String packFileContent(PaymentInfo[] paymentInfos) {
        return "\n" + new FileHelper4NewGuangdong().packFileContent(paymentInfos);
    }

    @Override
    public Map<String, String> parseFileContent(String fileContent) {
        return FileHelper.parseResult(fileContent, "|", columns -> columns[8].trim());
    }

    @Override
    public String genKey(PaymentInfo info) {
        return info.getBankDetailSeqId();
    }
}
