// Stand-in for the Cosmic platform's line series (kd.bos).
package kd.bos.form.chart;

public class LineSeries extends Series {

    private String itemColor;

    public LineSeries(String name) {
        super(name);
    }

    public void setItemColor(String itemColor) {
        this.itemColor = itemColor;
    }

    public String getItemColor() {
        return itemColor;
    }
}
