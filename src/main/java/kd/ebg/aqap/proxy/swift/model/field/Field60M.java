/*
 * Adds nothing to BalanceField; it only gives field 60M its own type.
 */
package kd.ebg.aqap.proxy.swift.model.field;

/**
 * 域 60M：期初余额（续页）
 */
public class Field60M extends BalanceField {

    public Field60M(String value) {
        super(value);
    }
}
