// Stand-in for the Cosmic platform's chart series (kd.bos): name and data.
package kd.bos.form.chart;

public class Series {

    private final String name;
    private Number[] data = new Number[0];
    private Label label;

    public Series(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }
}
