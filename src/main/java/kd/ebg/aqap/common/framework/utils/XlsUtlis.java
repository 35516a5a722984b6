/*
 * Loads a .xls resource from the class path with Apache POI and turns one named sheet into a list
 * of maps, one per row, keyed by the caller's column keys in column order. A missing file, a
 * missing sheet and read errors each raise a service exception with a localized message.
 * Try-with-resources closes the stream and the workbook on every path.
 */
package kd.ebg.aqap.common.framework.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * 读取随程序发布的Excel(.xls)表格
 */
public class XlsUtlis {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(XlsUtlis.class);

    /**
     * 读取类路径下xls文件中指定工作表的数据，每行按列的顺序以columnKeys为键存为一个Map
     *
     * @param fileName   类路径下的文件名
     * @param columnKeys 各列的键
     * @param sheetName  工作表名
     * @param skipHeader 是否跳过首行标题
     */
    public static List<Map<String, String>> analysisXlsFile(String fileName, String[] columnKeys, String sheetName, boolean skipHeader) {
        // The name is resolved by the class loader, so it is a resource path with no leading
        // slash.
        try (InputStream in = XlsUtlis.class.getClassLoader().getResourceAsStream(fileName)) {
            if (in == null) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件%s不存在", "XlsUtlis_0", "ebg-aqap-common"), fileName));
            }
            try (HSSFWorkbook workbook = new HSSFWorkbook(in)) {
                Sheet sheet = workbook.getSheet(sheetName);
                if (sheet == null) {
                    throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("文件%1$s中没有工作表%2$s", "XlsUtlis_1", "ebg-aqap-common"), fileName, sheetName));
                }
                DataFormatter formatter = new DataFormatter();
                // The capacity is only a hint; getLastRowNum is zero-based, hence the plus one.
                List<Map<String, String>> rows = new ArrayList<>(sheet.getLastRowNum() + 1);
                // Iterating the sheet visits only rows that exist, so blank rows are skipped and
                // row numbers may have gaps.
                for (Row row : sheet) {
                    // The header is the first existing row, which need not be row 0.
                    if (skipHeader && row.getRowNum() == sheet.getFirstRowNum()) {
                        continue;
                    }
                    Map<String, String> values = new LinkedHashMap<>(columnKeys.length);
                    for (int i = 0; i < columnKeys.length; i++) {
                        // Cells beyond columnKeys are ignored. A missing cell is formatted from
                        // null, which DataFormatter turns into an empty string, so every key is
                        // present in each map.
                        values.put(columnKeys[i], formatter.formatCellValue(row.getCell(i)));
                    }
                    rows.add(values);
                }
                logger.info("读取{}的工作表{}共{}行", fileName, sheetName, rows.size());
                return rows;
            }
        } catch (IOException e) {
            // The IOException is kept as the cause of the service exception.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("读取文件%s失败", "XlsUtlis_2", "ebg-aqap-common"), fileName), e);
        }
    }
}
