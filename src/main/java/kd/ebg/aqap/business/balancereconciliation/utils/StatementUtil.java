package kd.ebg.aqap.business.balancereconciliation.utils;

public class StatementUtil {

    private static String CACHE_PREFIX = "balance_statement";

    /**
     * 获取活期对账单下载缓存的Key
     *
     * @param accNo      账号
     * @param currency   币别
     * @param startMonth 开始月份
     * @param endMonth   结束月份
     * @return key
     */
    public static String getCacheKey(String accNo, String currency, String startMonth, String endMonth) {
        // Parts are joined by underscores: A1, CNY, M1 and M2 give balance_statement_A1_CNY_M1_M2.
        return CACHE_PREFIX + "_" + accNo + "_" + currency + "_" + startMonth + "_" + endMonth;
    }
}
