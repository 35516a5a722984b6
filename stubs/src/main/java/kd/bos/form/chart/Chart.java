// Stand-in for the Cosmic platform's chart control (kd.bos): axes, series, margins; refresh() counts the redraws.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Chart extends Control {

    private final List<Axis> axes = new ArrayList<>();
    protected final List<Series> series = new ArrayList<>();
    private final Map<Position, String> margins = new LinkedHashMap<>();
    private boolean showTooltip;
    private int refreshed;

    public Axis createXAxis(String name, AxisType type) {
        Axis axis = new Axis(name, type);
        axes.add(axis);
        return axis;
    }

    public Axis createYAxis(String name, AxisType type) {
        return createXAxis(name, type);
    }

    public void setMargin(Position position, String margin) {
        margins.put(position, margin);
    }

    public void setShowTooltip(boolean showTooltip) {
        this.showTooltip = showTooltip;
    }

    public void clearData() {
        axes.clear();
        series.clear();
    }

    /**
     * The stub only counts calls, while the platform's refresh sends the chart to the client page.
     */
    public void refresh() {
        refreshed++;
    }

    public List<Axis> getAxes() {
        return axes;
    }

    public List<Series> getSeries() {
        return series;
    }
}
