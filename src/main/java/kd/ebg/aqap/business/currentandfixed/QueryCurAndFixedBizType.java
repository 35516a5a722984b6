/*
 * Maps each query subBizType name to a numeric code string and looks entries up in either
 * direction, falling back to ERROR ("-1") when nothing matches.
 */
package kd.ebg.aqap.business.currentandfixed;

/**
 * 定活查询 subBizType
 */
public enum QueryCurAndFixedBizType {
    CURRENT_TO_FIXED("queryCurrentToFixed", "0"),               //活转定
    FIXED_TO_CURRENT("queryFixedToCurrent", "1"),               //定转活
    CURRENT_TO_NOTICE("queryCurrentToNotice", "2"),             //活转通知
    NOTICE_TO_CURRENT("queryNoticeToCurrent", "3"),             //通知转活
    NTS_CANCEL("cancelNotification", "10"),                     //通知存款解约
    ERROR("error", "-1");

    private String name;
    private String code;

    QueryCurAndFixedBizType(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    /**
     * The setters change the shared enum constant, so later lookups by name or code see the new
     * value.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Matching ignores case, so "QUERYNOTICETOCURRENT" gives NOTICE_TO_CURRENT; unknown names give
     * ERROR, and so does null, because equalsIgnoreCase(null) is false.
     */
    public static QueryCurAndFixedBizType findCodeByName(String name) {
        QueryCurAndFixedBizType[] bizTypes = QueryCurAndFixedBizType.values();
        for (QueryCurAndFixedBizType type : bizTypes) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return ERROR;
    }

    /**
     * Uses the same match as findCodeByName; "error" also returns true, because ERROR is one of
     * the values scanned.
     */
    public static boolean isExistBiz(String name) {
        QueryCurAndFixedBizType[] bizTypes = QueryCurAndFixedBizType.values();
        for (QueryCurAndFixedBizType type : bizTypes) {
            if (type.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Codes are matched as strings, so "10" gives NTS_CANCEL and "010" gives ERROR.
     */
    public static QueryCurAndFixedBizType findNameByCode(String code) {
        QueryCurAndFixedBizType[] bizTypes = QueryCurAndFixedBizType.values();
        for (QueryCurAndFixedBizType type : bizTypes) {
            if (type.getCode().equalsIgnoreCase(code)) {
                return type;
            }
        }
        return ERROR;
    }
}
