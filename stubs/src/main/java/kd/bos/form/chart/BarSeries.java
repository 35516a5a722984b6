// Stand-in for the Cosmic platform's bar series (kd.bos).
package kd.bos.form.chart;

public class BarSeries extends Series {

    private String color;
    private String barWidth;
    private int animationDuration;

    public BarSeries(String name) {
        super(name);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }

    public void setBarWidth(String barWidth) {
        this.barWidth = barWidth;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }
}
