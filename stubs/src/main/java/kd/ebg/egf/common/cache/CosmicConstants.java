// Stand-in for the EBG framework's (kd.ebg.egf) shared constants; only those AQAP names.
package kd.ebg.egf.common.cache;

public class CosmicConstants {

    public static final String ALERT_TYPE_MOBILE = "SMS";
    public static final String DETAIL_RECORD_NOT_COMPLETED = "0";
    public static final String DETAIL_RECORD_IS_COMPLETED = "1";
    public static final String DETAIL_RECORD_BC_COMPLETED = "2";
    public static final int DETAIL_COMPENSATION_MAX_COUNT = 3;
    public static final String BANK_LOGIN_REL_CONFIG_TYPE_PAY = "pay";
}
