/*
 * One named field of a SWIFT text block; each continuation line is joined to the value with a
 * newline, so the value "A" becomes "A\nB" after appendLine("B").
 */
package kd.ebg.aqap.proxy.swift.model;

/**
 * SWIFT 报文正文（block 4）中的一个域：域名（如 20、61、86）与域值（多行域值以换行相连）
 */
public class Tag {

    private final String name;
    private String value;

    public Tag(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getTagValue() {
        return value;
    }

    /**
     * 域值的续行
     */
    public void appendLine(String line) {
        value = value + "\n" + line;
    }
}
