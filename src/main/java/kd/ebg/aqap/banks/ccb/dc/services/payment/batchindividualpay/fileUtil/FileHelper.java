/*
 * Builds the upload file for a batch payroll run from a regional template, and reads the bank's
 * result file back into a map from each detail's key to its outcome. For each template, genKey and
 * parseFileContent must build the same key for a detail, so that a caller can look up each
 * PaymentInfo's result in the map.
 */
package kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.fileUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.ebg.aqap.common.model.PaymentInfo;

/**
 * 建行批量代发文件：按地区模板组织上传文件，解析处理结果文件。
 * 结果文件逐行为上传的明细行，行尾加上“处理结果”(成功/失败)与“说明”两列，分隔符同上传文件。
 */
public interface FileHelper {

    /**
     * Value stored in the result map for a successful line; failed lines store the bank's
     * explanation instead.
     */
    String SUCCESS = "SUCCESS";

    /** 代发明细文件内容 */
    String packFileContent(PaymentInfo[] paymentInfos);

    /** 结果文件：明细的键 -> SUCCESS，或失败说明 */
    Map<String, String> parseFileContent(String fileContent);

    /** 付款明细在结果文件中的键 */
    String genKey(PaymentInfo info);

    /** 逐行读结果文件（跳过空行），行的键由 key 取自各列 */
    static Map<String, String> parseResult(String fileContent, String separator, Function<String[], String> key) {
        Map<String, String> result = new HashMap<>(16);
        for (String line : fileContent.split("\r?\n")) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Pattern.quote stops "|" from acting as regex alternation. The limit of -1 keeps
            // trailing empty columns, so a blank explanation still counts as the last column.
            String[] columns = line.split(java.util.regex.Pattern.quote(separator), -1);
            String status = columns[columns.length - 2].trim();
            // If two lines have the same key, the later line overwrites the earlier one. Example:
            // a line ending "|失败|账号不存在" stores "账号不存在".
            result.put(key.apply(columns), "成功".equals(status) ? SUCCESS : columns[columns.length - 1].trim());
        }
        return result;
    }
}
