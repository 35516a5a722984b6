/*
 * Adds nothing to BalanceField; it only gives field 60F its own type.
 */
package kd.ebg.aqap.proxy.swift.model.field;

/**
 * 域 60F：期初余额（首页）
 */
public class Field60F extends BalanceField {

    public Field60F(String value) {
        super(value);
    }
}
