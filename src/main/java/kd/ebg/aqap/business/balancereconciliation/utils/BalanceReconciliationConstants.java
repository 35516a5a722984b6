package kd.ebg.aqap.business.balancereconciliation.utils;

/**
 * Status flags are kept as one-character strings rather than numbers.
 */
public class BalanceReconciliationConstants {

    //对账状态 已处理
    public static final String HANDLE_STATUS = "1";
    //对账状态 未处理
    public static final String HANDLE_STATUS_N = "0";
    //校验状态 成功
    public static final String CHECK_STATUS_Y = "Y";

}
