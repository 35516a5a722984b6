// Stand-in for the Cosmic platform's point-line chart (kd.bos).
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

public class PointLineChart extends Chart {

    private final Map<String, String> legend = new LinkedHashMap<>();

    public LineSeries createSeries(String name) {
        LineSeries s = new LineSeries(name);
        series.add(s);
        return s;
    }

    public void setLegendPropValue(String key, String value) {
        legend.put(key, value);
    }
}
