/*
 * Enumerates financing processing states with ids 0, 7, 9 and 10 to 13, each paired with an
 * English status name and a localized Chinese label.
 */
package kd.ebg.aqap.common.entity.biz.status;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum FinancingState {
    INITIAL(0, "INITIAL", "初始化", "FinancingState_0"),
    PACKAGED(7, "EB_PROCESSING", "银企处理中", "FinancingState_1"),
    SUBMITTING(9, "EB_SUBMITTING", "银企提交中", "FinancingState_2"),
    /**
     * enName differs from the constant name; for example SUBMITED has enName BANK_PROCESSING, so a
     * lookup by name must use the right one of the two.
     */
    SUBMITED(10, "BANK_PROCESSING", "银行处理中", "FinancingState_3"),
    UNKNOWN(11, "BANK_EXCEPTION", "交易结果未知", "FinancingState_4"),
    SUCCESS(12, "BANK_SUCCESS", "交易成功", "FinancingState_5"),
    FAIL(13, "BANK_FAIL", "交易失败", "FinancingState_6");

    private final int id;
    private final String enName;
    private final MultiLangEnumBridge cnName;

    FinancingState(int id, String enName, String cnName, String key) {
        this.id = id;
        this.enName = enName;
        this.cnName = new MultiLangEnumBridge(cnName, key, "ebg-aqap-common");
    }

    public int getId() {
        return id;
    }

    public String getEnName() {
        return enName;
    }

    public String getCnName() {
        return cnName.loadKDString();
    }

    /**
     * Linear scan; an id with no constant, such as 1, returns null.
     */
    public static FinancingState getEnumById(int id) {
        for (FinancingState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return null;
    }
}
