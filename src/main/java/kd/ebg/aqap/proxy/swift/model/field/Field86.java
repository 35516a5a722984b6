/*
 * Splits the value into one part per line, accepting both \n and \r\n; null gives an empty list,
 * and split drops trailing empty lines.
 */
package kd.ebg.aqap.proxy.swift.model.field;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 域 86：给账户所有人的信息（6*65x），每行一部分
 */
public class Field86 {

    private final List<String> components;

    public Field86(String value) {
        components = value == null ? Collections.emptyList() : Arrays.asList(value.split("\\r?\\n"));
    }

    public List<String> getComponents() {
        return components;
    }

    @Override
    public String toString() {
        return components.toString();
    }
}
