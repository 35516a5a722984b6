/*
 * Holds the business codes sent as bsnCode and used as the pay implementations' biz codes, the
 * branch id added to every request, and the page size for detail queries.
 */
package kd.ebg.aqap.banks.gxnx.cmp.services.utils;

public interface Constant {

    /**
     * 余额查询
     */
    String BALANCE_CODE = "CBE002";

    /**
     * 交易明细查询
     */
    String DETAIL_CODE = "CBE006";

    /**
     * 行内转账
     */
    String SAMEBANK_PAY_CODE = "CBE003";

    /**
     * 行外转账
     */
    String DIFFBANK_PAY_CODE = "CBE004";

    /**
     * 转账查询
     */
    String QUERY_PAY_CODE = "CBE005";

    /**
     * 薪金单文件发送上送
     */
    String SALARY_CODE = "CBE009";

    /**
     * 薪金单结果查询
     */
    String SALARY_QUERY_CODE = "CBE011";

    // 广西
    String BRANCH_ID_GX = "6100";

    /**
     * Sent as turnPageShowQnt by Packer.packDetail, so each detail page asks for 20 records.
     */
    int pageSize = 20;
}
