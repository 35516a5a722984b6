/*
 * Adds nothing to BalanceField; it only gives field 62F its own type.
 */
package kd.ebg.aqap.proxy.swift.model.field;

/**
 * 域 62F：期末账面余额
 */
public class Field62F extends BalanceField {

    public Field62F(String value) {
        super(value);
    }
}
