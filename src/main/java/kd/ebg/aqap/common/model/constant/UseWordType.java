/*
 * Gives the two keyword origins explicit integers through getValue, fixed separately from
 * declaration order.
 */
package kd.ebg.aqap.common.model.constant;

/**
 * 用途关键字类型：系统预置 / 用户自建
 */
public enum UseWordType {
    SYSTEM(0),
    USER(1);

    private final int value;

    UseWordType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
