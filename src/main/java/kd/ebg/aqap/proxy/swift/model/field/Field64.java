/*
 * Adds nothing to BalanceField; it only gives field 64 its own type.
 */
package kd.ebg.aqap.proxy.swift.model.field;

/**
 * 域 64：期末可用余额
 */
public class Field64 extends BalanceField {

    public Field64(String value) {
        super(value);
    }
}
