/*
 * Lists the sub-business types for current and fixed deposit operations. Each type carries a
 * lookup name, a localized display name, a code and a query name. Lookups match the name
 * case-insensitively and fall back to ERROR when nothing matches. Several notice-related types
 * share the query name "queryNoticeToCurrent".
 */
package kd.ebg.aqap.business.currentandfixed;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum CurAndFixedBizType {

    /**
     * 定义子业务类型
     */

    CURRENT_TO_FIXED("currentToFixed", new MultiLangEnumBridge("活转定","CurAndFixedBizType_0","ebg-aqap-business"), "0", "queryCurrentToFixed"),

    FIXED_TO_CURRENT("fixedToCurrent", new MultiLangEnumBridge("定转活","CurAndFixedBizType_1","ebg-aqap-business"),"1", "queryFixedToCurrent"),

    CURRENT_TO_NOTICE("currentToNotice",new MultiLangEnumBridge("活转通知","CurAndFixedBizType_2","ebg-aqap-business"),"2", "queryCurrentToNotice"),

    NOTICE_TO_CURRENT("noticeToCurrent", new MultiLangEnumBridge("通知建立","CurAndFixedBizType_3","ebg-aqap-business"), "3","queryNoticeToCurrent"),

    /**
     * The lookup name "withdrawFromNAcc" differs from the constant's name, and the query name is
     * shared with the notice types.
     */
    WITHDRAW_NTS_BAL("withdrawFromNAcc", new MultiLangEnumBridge("直接支取通知存款","CurAndFixedBizType_4","ebg-aqap-business"),"4","queryNoticeToCurrent"),

    NTS_CANCEL("cancelNotification", new MultiLangEnumBridge("取消通知","CurAndFixedBizType_5","ebg-aqap-business"),"5","queryNoticeToCurrent"),

    /**
     * Fallback for unknown names, with code "-1" and query name "nil".
     */
    ERROR("error", new MultiLangEnumBridge("未知业务","CurAndFixedBizType_6","ebg-aqap-business"),"-1","nil");

    private final String name;

    private final MultiLangEnumBridge cnName;

    private final String code;

    private final String qName;

    CurAndFixedBizType(String name, MultiLangEnumBridge cnName, String code, String qName) {
        this.name = name;
        this.cnName = cnName;
        this.code = code;
        this.qName = qName;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public String getQName() {
        return this.qName;
    }

    public String getCnName() {
        // The display text is loaded through the bridge on each call, not cached in the enum.
        return this.cnName.loadKDString();
    }

    /**
     * Returns the enum constant, not its code. For example "FIXEDTOCURRENT" gives
     * FIXED_TO_CURRENT, while a null or unknown name gives ERROR.
     */
    public static CurAndFixedBizType findCodeByName(String name) {
        CurAndFixedBizType[] bizTypes = CurAndFixedBizType.values();
        for (CurAndFixedBizType bizType : bizTypes) {
            if (bizType.getName().equalsIgnoreCase(name)) {
                return bizType;
            }
        }
        return ERROR;
    }

    /**
     * Matches the same way as findCodeByName, but returns the query name. For example
     * "currenttonotice" gives "queryCurrentToNotice", and an unknown name gives "nil".
     */
    public static String findQByName(String name) {
        CurAndFixedBizType[] bizTypes = CurAndFixedBizType.values();
        for (CurAndFixedBizType bizType : bizTypes) {
            if (bizType.getName().equalsIgnoreCase(name)) {
                return bizType.getQName();
            }
        }
        return ERROR.getQName();
    }

}
