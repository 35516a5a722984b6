// Stand-in for the Cosmic platform's bill list control ("billlistap", kd.bos): the query filters of the list, the cell
// styles set by the code; refresh() reloads the list of its view.
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private FilterParameter queryFilterParameter = new FilterParameter();
    private final List<CellStyle> cellStyles = new ArrayList<>();
    private Runnable refresher;

    public FilterParameter getQueryFilterParameter() {
        return queryFilterParameter;
    }

    public void setQueryFilterParameter(FilterParameter queryFilterParameter) {
        this.queryFilterParameter = queryFilterParameter;
    }

    public void setCellStyle(List<CellStyle> styles) {
        cellStyles.addAll(styles);
    }

    public List<CellStyle> getCellStyles() {
        return cellStyles;
    }

    public void setRefresher(Runnable refresher) {
        this.refresher = refresher;
    }

    public void refresh() {
        if (refresher != null) {
            refresher.run();
        }
    }
}
