/*
 * Transaction codes of the kind creatHead places in tr_code, plus the combined response code that
 * marks a successful bank reply.
 */
package kd.ebg.aqap.banks.cdcb.cms.utils;

public class Constants {
    public static final String BALANCE_CODE = "03020101A0008";                          //余额
    public static final String DETAIL_CODE = "03020101A0007";                           //明细
    public static final String PAY_INNER_CODE = "03020104B0210";                        //同行单笔支付
    public static final String PAY_OUTER_CODE = "03020104B0211";                        //跨行单笔支付
    public static final String QUERY_PAY_CODE = "03020104A0239";                        //支付查询
    /**
     * Compared by Parser.resSuccessCheck with succ_flag and ret_code joined by an underscore, so
     * "0" and "0000" match.
     */
    public static final String BANK_RES_SUCCESS = "0_0000";
    public static final String KD_FLAG = "KD";
}
