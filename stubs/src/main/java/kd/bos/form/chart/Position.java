// Stand-in for the Cosmic platform's chart margin positions (kd.bos).
package kd.bos.form.chart;

public enum Position {
    left, right, top, bottom
}
