/*
 * Lists the business-level property configuration groups. Each constant carries a lowercase key, a
 * multilingual label and a module tag, which is "receipt" for the two receipt groups and "ebg" for
 * the rest. The two static lookups turn a key into its label or its tag.
 */
package kd.ebg.aqap.common.framework.properties;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum BusinessPropertyConfigType {
    PAY_PARAM("pay_param", new MultiLangEnumBridge("付款参数","BusinessPropertyConfigType_0","ebg-aqap-common"),"ebg"),
    LOG_PARAM("log_param", new MultiLangEnumBridge("日志参数","BusinessPropertyConfigType_1","ebg-aqap-common"),"ebg"),
    BIG_PAY_PARAM("big_pay_param", new MultiLangEnumBridge("大额付款参数","BusinessPropertyConfigType_2","ebg-aqap-common"),"ebg"),
    SYNC_PAY_PARAM("sync_pay_param", new MultiLangEnumBridge("同步参数","BusinessPropertyConfigType_3","ebg-aqap-common"),"ebg"),
    JOIN_UP_PARAM("join_up_param", new MultiLangEnumBridge("接入方参数","BusinessPropertyConfigType_4","ebg-aqap-common"),"ebg"),
    DETAIL_PARAM("detail_param",new MultiLangEnumBridge("交易明细参数","BusinessPropertyConfigType_5","ebg-aqap-common"),"ebg"),
    /**
     * receipt_param is also a key in BankPropertyConfigType, where it has a different label, and
     * each enum's lookup searches only its own constants.
     */
    RECEIPT_PARAM("receipt_param",new MultiLangEnumBridge("基础参数","BusinessPropertyConfigType_6","ebg-aqap-common"),"receipt"),
    RECEIPT_UPLOAD_PARAM("receipt_upload_param",new MultiLangEnumBridge("文件上传参数","BusinessPropertyConfigType_7","ebg-aqap-common"),"receipt"),
    PROXY_PARAM("proxy_param", new MultiLangEnumBridge("代理程序参数","BusinessPropertyConfigType_8","ebg-aqap-common"),"ebg");


    private String name;
    private MultiLangEnumBridge  desc;

    private String type;

    private BusinessPropertyConfigType(String name, MultiLangEnumBridge desc,String type) {
        this.name = name;
        this.desc = desc;
        this.type = type;
    }


    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return this.desc.loadKDString();
    }

    /**
     * The lookup ignores case, and an unknown or null name gives "" instead of throwing.
     */
    public static String getDescByName(String name) {
        for (BusinessPropertyConfigType type : values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type.getDesc();
            }
        }
        return "";
    }
    /**
     * This uses the same matching as getDescByName. "Receipt_Upload_Param" returns "receipt",
     * while an unknown key returns "", which differs from both real tags.
     */
    public static String getTypeByName(String name) {
        for (BusinessPropertyConfigType type : values()) {
            if (type.getName().equalsIgnoreCase(name)) {
                return type.getType();
            }
        }
        return "";
    }
}
