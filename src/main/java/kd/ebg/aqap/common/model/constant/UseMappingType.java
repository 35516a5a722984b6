/*
 * Gives each use-mapping kind an explicit integer through getValue. The integer is fixed
 * separately from declaration order, even though it equals the ordinal here.
 */
package kd.ebg.aqap.common.model.constant;

/**
 * 用途映射类型（aqap_use_keyword_mapping.type）：0 默认用途，1 普通，2 固定用途
 */
public enum UseMappingType {
    DEFAULT(0),
    BASE(1),
    FIX(2);

    private final int value;

    UseMappingType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
