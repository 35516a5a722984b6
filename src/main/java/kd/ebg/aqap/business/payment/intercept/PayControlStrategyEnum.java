package kd.ebg.aqap.business.payment.intercept;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Lists the pay-control strategies, each with a localized description read through getDesc and an
 * allowMulti flag, plus a static list returned by getUserAdminAllowd that holds four of the six
 * constants.
 */
public enum PayControlStrategyEnum {
    PAYER_ACC_NO(new MultiLangEnumBridge("付款账号", "PayControlStrategyEnum_0", "ebg-aqap-business"), true),
    TRANS_TYPE(new MultiLangEnumBridge("交易类型", "PayControlStrategyEnum_1", "ebg-aqap-business"), true),
    TRANS_TIME(new MultiLangEnumBridge("交易时间", "PayControlStrategyEnum_2", "ebg-aqap-business"), true),
    BATCH_TOTAL_AMT(new MultiLangEnumBridge("批次总金额", "PayControlStrategyEnum_3", "ebg-aqap-business"), false),
    INCOME_ACC_NO(new MultiLangEnumBridge("收款账号", "PayControlStrategyEnum_4", "ebg-aqap-business"), true),
    PER_AMT(new MultiLangEnumBridge("单笔付款金额", "PayControlStrategyEnum_5", "ebg-aqap-business"), false);

    private boolean allowMulti;

    private MultiLangEnumBridge desc;

    /**
     * Filled by the static block once the constants exist. getUserAdminAllowd returns this list
     * itself, so a caller's changes show up for all callers, and setUserAdminAllowd replaces it
     * globally.
     */
    private static List<PayControlStrategyEnum> USER_ADMIN_ALLOWD = new ArrayList<>(1);

    static {
        USER_ADMIN_ALLOWD.add(PAYER_ACC_NO);
        USER_ADMIN_ALLOWD.add(INCOME_ACC_NO);
        USER_ADMIN_ALLOWD.add(BATCH_TOTAL_AMT);
        USER_ADMIN_ALLOWD.add(PER_AMT);
    }

    PayControlStrategyEnum(MultiLangEnumBridge desc, boolean allowMulti) {
        this.desc = desc;
        this.allowMulti = allowMulti;
    }

    public static List<PayControlStrategyEnum> getUserAdminAllowd() {
        return USER_ADMIN_ALLOWD;
    }

    public boolean isAllowMulti() {
        return allowMulti;
    }

    /**
     * Enum constants are shared singletons, so this setter and setDesc change the value for every
     * user of the constant in the JVM.
     */
    public void setAllowMulti(boolean allowMulti) {
        this.allowMulti = allowMulti;
    }

    public String getDesc() {
        // Loads the localized text on each call rather than caching it.
        return desc.loadKDString();
    }

    public void setDesc(MultiLangEnumBridge desc) {
        this.desc = desc;
    }

    public static void setUserAdminAllowd(List<PayControlStrategyEnum> userAdminAllowd) {
        USER_ADMIN_ALLOWD = userAdminAllowd;
    }
}
