// Stand-in for the Cosmic platform's label of a chart series (kd.bos).
package kd.bos.form.chart;

public class Label {

    private boolean show;
    private String color;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
