/*
 * Enumerates payment processing states with the same ids, English names and label pattern as
 * FinancingState, and adds a reverse lookup by localized label.
 */
package kd.ebg.aqap.common.entity.biz.status;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum PaymentState {
    INITIAL(0, "INITIAL", "初始化", "PaymentState_0"),
    PACKAGED(7, "EB_PROCESSING", "银企处理中", "PaymentState_1"),
    SUBMITTING(9, "EB_SUBMITTING", "银企提交中", "PaymentState_2"),
    SUBMITED(10, "BANK_PROCESSING", "银行处理中", "PaymentState_3"),
    UNKNOWN(11, "BANK_EXCEPTION", "交易结果未知", "PaymentState_4"),
    SUCCESS(12, "BANK_SUCCESS", "交易成功", "PaymentState_5"),
    FAIL(13, "BANK_FAIL", "交易失败", "PaymentState_6");

    private final int id;
    private final String enName;
    private final MultiLangEnumBridge cnName;

    PaymentState(int id, String enName, String cnName, String key) {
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

    /**
     * Loads the label on every call, so the text follows whatever language is current at that
     * moment.
     */
    public String getCnName() {
        return cnName.loadKDString();
    }

    /**
     * Returns null for an id with no constant, such as 8.
     */
    public static PaymentState getEnumById(int id) {
        for (PaymentState state : values()) {
            if (state.id == id) {
                return state;
            }
        }
        return null;
    }

    /**
     * Compares against each constant's label loaded in the current language, so a label from
     * another language matches nothing and null is returned.
     */
    public static PaymentState getEnumByCnName(String cnName) {
        for (PaymentState state : values()) {
            if (state.getCnName().equals(cnName)) {
                return state;
            }
        }
        return null;
    }
}
