/*
 * String keys naming transfers between current, fixed and notice deposits, plus withdrawal from
 * and cancellation of a notice; CAFUtil maps the first four to short operation codes.
 */
package kd.ebg.aqap.business.currentandfixed.util;

/**
 * Description: 活期定期常量清单
 *
 */
public class CAFConstants {

    public static final String CUR_TO_FIXED = "currentToFixed";
    public static final String FIXED_TO_CUR = "fixedToCurrent";
    public static final String CUR_TO_NOTICE = "currentToNotice";
    public static final String NOTICE_TO_CUR = "noticeToCurrent";
    public static final String WITHDRAW_NOTICE_BAL = "withdrawFromNAcc";
    public static final String NTS_CANCEL = "cancelNotification";//通知取消

}
