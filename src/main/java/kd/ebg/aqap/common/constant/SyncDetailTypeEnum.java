/*
 * Types of detail sync log entries. The only type is SEARCH_DETAIL, stored as the number 1.
 */
package kd.ebg.aqap.common.constant;

/**
 * 明细同步日志的类型
 */
public enum SyncDetailTypeEnum {
    SEARCH_DETAIL(1);

    private final int type;

    SyncDetailTypeEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
