// Stand-in for the Cosmic platform's style of one list cell (kd.bos): field, row and fore colour.
package kd.bos.entity.report;

public class CellStyle {

    private String fieldKey;
    private int row;
    private String foreColor;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }
}
