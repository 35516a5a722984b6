/*
 * Holds the transaction code strings that the service classes return from getBizCode. The balance,
 * detail and batch values match the last segment of the URL each of those services posts to.
 */
package kd.ebg.aqap.banks.wzb.opa.constants;

public class Constants {
    public final static String BALANCE_TRANSCODE        = "queryeaccountbalance";
    public final static String DETAIL_TRANSCODE         = "queryhourdetails";
    public final static String PAY_INNER_TRANSCODE      = "singletrans";    //单笔转账串码
    public final static String PAY_BATCHTRANS           = "batchtrans";     //批量转账串码
    public final static String QUERY_PAY_TRANSCODE      = "selsingletrans"; //单笔查询串码
    public final static String QUERY_PAY_BATCHTRANS     = "selbatchtrans";  //批量查询串码
}
