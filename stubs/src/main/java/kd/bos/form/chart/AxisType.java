// Stand-in for the Cosmic platform's chart axis types (kd.bos).
package kd.bos.form.chart;

public enum AxisType {
    category, value, time
}
