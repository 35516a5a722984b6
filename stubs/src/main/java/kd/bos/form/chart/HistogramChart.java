// Stand-in for the Cosmic platform's histogram (bar) chart (kd.bos).
package kd.bos.form.chart;

public class HistogramChart extends Chart {

    public BarSeries createBarSeries(String name) {
        BarSeries s = new BarSeries(name);
        series.add(s);
        return s;
    }
}
