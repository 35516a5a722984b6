/*
 * Builds the Shanghai upload file: an empty first line, then one "|"-separated line per detail
 * with the amount first. Results are matched to details by payee account plus the amount rounded
 * to two decimals, as in the old template.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil;

import java.math.BigDecimal;
import java.util.Map;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 上海模板（首行空）：金额|付款方账号|收款方账号|收款方名称|收款方开户行名称|摘要；文件中没有流水号，明细以收款账号与金额对应
 */
public class FileHelper4Shanghai implements FileHelper {
    private static final String SEPERATOR = "|";

    @Override
    public String packFileContent(PaymentInfo[] paymentInfos) {
        // Starting the builder with a newline leaves the first line empty. parseResult skips that
        // blank line when it reads the results back.
        StringBuilder sBuffer = new StringBuilder("\n");
        for (PaymentInfo info : paymentInfos) {
            sBuffer.append(info.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()).append(SEPERATOR)
                    .append(info.getAccNo()).append(SEPERATOR)
                    .append(info.getIncomeAccNo()).append(SEPERATOR)
                    .append(info.getIncomeAccName()).append(SEPERATOR)
                    .append(info.getIncomeBankName()).append(SEPERATOR)
                    .append(info.getExplanation()).append("\n");
        }
        return sBuffer.toString();
    }

    @Override
    public Map<String, String> parseFileContent(String fileContent) {
        // Column 0 holds the amount and column 2 the payee account. ROUND_HALF_UP turns 12.345
        // into 12.35, the same value genKey produces for that detail.
        return FileHelper.parseResult(fileContent, SEPERATOR, columns -> columns[2].trim() + "_" + new BigDecimal(columns[0].trim()).setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    @Override
    public String genKey(PaymentInfo info) {
        return info.getIncomeAccNo() + "_" + info.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
