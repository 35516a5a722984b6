/*
 * Builds a comma-separated upload file with no header line, one line per detail. Result lines are
 * matched back to details through the payee account joined to the amount rounded to two decimals.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil;

import java.math.BigDecimal;
import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 旧版模板（首行不空，逗号分隔）：付款账号,金额,收款账号,收款户名,行别,摘要；明细以收款账号与金额对应
 */
public class FileHelper4OldTemplate implements FileHelper {
    private static final String SEPERATOR = ",";

    @Override
    public String packFileContent(PaymentInfo[] paymentInfos) {
        StringBuilder sBuffer = new StringBuilder();
        for (PaymentInfo info : paymentInfos) {
            sBuffer.append(info.getAccNo()).append(SEPERATOR)
                    .append(info.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()).append(SEPERATOR)
                    .append(info.getIncomeAccNo()).append(SEPERATOR)
                    .append(info.getIncomeAccName()).append(SEPERATOR)
                    .append(info.getIncomeBankName()).append(SEPERATOR)
                    .append(info.getExplanation()).append("\n");
        }
        return sBuffer.toString();
    }

    @Override
    public Map<String, String> parseFileContent(String fileContent) {
        // Column 2 holds the payee account and column 1 the amount. Rounding the amount the same
        // way as genKey makes "100.5" and "100.50" both give the key "<account>_100.50".
        return FileHelper.parseResult(fileContent, SEPERATOR, columns -> columns[2].trim() + "_" + new BigDecimal(columns[1].trim()).setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    @Override
    public String genKey(PaymentInfo info) {
        // Two details with the same payee account and amount share one key, so the parsed map
        // holds a single outcome for both of them.
        return info.getIncomeAccNo() + "_" + info.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
