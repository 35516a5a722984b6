/*
 * Sets the foreground colour of one cell in the list control keyed billlistap of the given view.
 */
package kd.ebg.aqap.formplugin.plugin.util;

import java.util.Collections;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.IFormView;
import kd.bos.list.BillList;

/**
 * 列表单元格的前景色
 */
public class ListUnitStyleUtil {

    public static void setListUnitStyle(String fieldKey, int row, String color, IFormView view) {
        CellStyle cellStyle = new CellStyle();
        cellStyle.setFieldKey(fieldKey);
        cellStyle.setRow(row);
        cellStyle.setForeColor(color);
        BillList billList = view.getControl("billlistap");
        // Passes a one-element style list; row index and colour string are not checked here.
        billList.setCellStyle(Collections.singletonList(cellStyle));
    }
}
