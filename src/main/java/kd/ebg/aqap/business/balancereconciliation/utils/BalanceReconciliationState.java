/*
 * Lists the balance reconciliation statuses, each with a numeric id, an English code and a
 * localized display name. The display name is resolved through MultiLangEnumBridge each time it is
 * read. Three static lookups map an id, a code or a display name back to a constant. Each lookup
 * scans values() in order and falls back to ERROR when nothing matches.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum BalanceReconciliationState {
    PACKAGED(7, "EB_PROCESSING", new MultiLangEnumBridge("银企处理中", "BalanceReconciliationState_1", "ebg-aqap-business")),
    SUBMITED(10, "BANK_PROCESSING", new MultiLangEnumBridge("银行处理中", "BalanceReconciliationState_2", "ebg-aqap-business")),
    UNKNOWN(11, "BANK_EXCEPTION", new MultiLangEnumBridge("对账异常", "BalanceReconciliationState_3", "ebg-aqap-business")),
    SUCCESS(12, "BANK_COMPLETED", new MultiLangEnumBridge("对账完成", "BalanceReconciliationState_4", "ebg-aqap-business")),
    FAIL(13, "BANK_FAIL", new MultiLangEnumBridge("对账失败", "BalanceReconciliationState_5", "ebg-aqap-business")),
    OTHER(14, "OTHER_COMPLETED", new MultiLangEnumBridge("其他途径反馈", "BalanceReconciliationState_7", "ebg-aqap-business")),
    /**
     * Fallback of all three lookups, so an unknown input cannot be told apart from a stored ERROR
     * status.
     */
    ERROR(-1, "ERROR", new MultiLangEnumBridge("程序出错了", "BalanceReconciliationState_6", "ebg-aqap-business"));


    private int id;
    private String enName;
    private MultiLangEnumBridge cnName;

    private BalanceReconciliationState(int id, String enName, MultiLangEnumBridge cnName) {
        this.id = id;
        this.enName = enName;
        this.cnName = cnName;
    }

    public int getId() {
        return id;
    }

    /**
     * Loaded on each call rather than stored, so the text follows the language resources in effect
     * at that moment.
     */
    public String getCnName() {
        return cnName.loadKDString();
    }

    public String getEnName() {
        return enName;
    }


    /**
     * For example, 12 returns SUCCESS, and 99 falls through to ERROR.
     */
    public static BalanceReconciliationState getEnumById(int id) {
        for (BalanceReconciliationState BalanceReconciliationState : values()) {
            if (BalanceReconciliationState.getId() == id) {
                return BalanceReconciliationState;
            }
        }
        return BalanceReconciliationState.ERROR;
    }

    /**
     * Case-insensitive, so "bank_completed" returns SUCCESS. A null argument matches nothing,
     * because equalsIgnoreCase(null) is false, and gives ERROR.
     */
    public static BalanceReconciliationState getEnumByEnName(String enName) {
        for (BalanceReconciliationState BalanceReconciliationState : values()) {
            if (BalanceReconciliationState.getEnName().equalsIgnoreCase(enName)) {
                return BalanceReconciliationState;
            }
        }
        return BalanceReconciliationState.ERROR;
    }

    /**
     * Matches against localized names, so the same text can resolve under one language and return
     * ERROR under another.
     */
    public static BalanceReconciliationState getEnumByCnName(String cnName) {
        for (BalanceReconciliationState BalanceReconciliationState : values()) {
            if (BalanceReconciliationState.getCnName().equalsIgnoreCase(cnName)) {
                return BalanceReconciliationState;
            }
        }
        return BalanceReconciliationState.ERROR;
    }
}
