/*
 * Lists the formats a field value can take in a detail uniqueness rule; each constant carries a
 * lowercase type name.
 */
package kd.ebg.aqap.common.constant;

/**
 * 明细唯一性规则中字段值的格式化类型
 */
public enum DetailUniqueTypeEnum {
    STRING("string"),
    TIMESTAMP("timestamp"),
    BIGDECIMAL("bigdecimal");

    private final String type;

    DetailUniqueTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
