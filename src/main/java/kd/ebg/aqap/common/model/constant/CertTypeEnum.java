/*
 * Pairs each certificate category with its stored integer and a localized display name, which is
 * loaded again on each getName call.
 */
package kd.ebg.aqap.common.model.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 证书类别（实体 aqap_bd_cert 的 cert_type）
 */
public enum CertTypeEnum {
    PLATEFORM(1, new MultiLangEnumBridge("平台证书", "CertTypeEnum_0", "ebg-aqap-common")),
    CA(2, new MultiLangEnumBridge("CA证书", "CertTypeEnum_1", "ebg-aqap-common"));

    private final int type;
    private final MultiLangEnumBridge name;

    CertTypeEnum(int type, MultiLangEnumBridge name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name.loadKDString();
    }

    /**
     * Does a linear scan over the constants. An unknown type such as 3 returns an empty string,
     * not null and not an exception.
     */
    public static String getNameByType(int type) {
        for (CertTypeEnum value : values()) {
            if (value.type == type) {
                return value.getName();
            }
        }
        return "";
    }
}
