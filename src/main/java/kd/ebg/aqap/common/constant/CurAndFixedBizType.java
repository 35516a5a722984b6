/*
 * Enumerates transfer business types, each carrying a name, a numeric-string code and a query
 * name, and resolves a name to its constant or its query name by a case-insensitive scan that
 * falls back to ERROR.
 */
package kd.ebg.aqap.common.constant;

public enum  CurAndFixedBizType {

    CURRENT_TO_FIXED("currentToFixed", "0","queryCurrentToFixed"),
    FIXED_TO_CURRENT("fixedToCurrent", "1","queryFixedToCurrent"),
    CURRENT_TO_NOTICE("currentToNotice", "2","queryCurrentToNotice"),
    NOTICE_TO_CURRENT("noticeToCurrent", "3","queryNoticeToCurrent"),
    /**
     * This constant and NTS_CANCEL reuse the query name of NOTICE_TO_CURRENT, so findQByName gives
     * the same result for all three.
     */
    WITHDRAW_NTS_BAL("withdrawFromNAcc", "4","queryNoticeToCurrent"),
    NTS_CANCEL("cancelNotification", "5","queryNoticeToCurrent"),
    ERROR("error", "-1","nil");;

    private final String name;
    private final String code;
    private final String qName;

    private CurAndFixedBizType(String name, String code, String qName) {
        this.name = name;
        this.code = code;
        this.qName = qName;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getQName() {
        return qName;
    }


    /**
     * Returns the constant, not its code; a null or unmatched name yields ERROR because
     * equalsIgnoreCase(null) is false.
     */
    public static CurAndFixedBizType findCodeByName(String name) {
        for (CurAndFixedBizType bizType : CurAndFixedBizType.values()) {
            if (bizType.getName().equalsIgnoreCase(name))
                return bizType;
        }
        return CurAndFixedBizType.ERROR;
    }


    /**
     * For example "WITHDRAWFROMNACC" gives "queryNoticeToCurrent", and an unknown name gives
     * "nil".
     */
    public static String findQByName(String name) {
        for (CurAndFixedBizType bizType : CurAndFixedBizType.values()) {
            if (bizType.getName().equalsIgnoreCase(name))
                return bizType.getQName();
        }
        return CurAndFixedBizType.ERROR.getQName();
    }


}
