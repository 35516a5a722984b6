/*
 * Defines three certificate expiry states. Each pairs a code from "1" to "3" with a label that
 * MultiLangEnumBridge resolves through the ebg-aqap-common resource. The label is resolved each
 * time getName is called, and getNameByType maps a code back to its label.
 */
package kd.ebg.aqap.common.model.constant;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum CertExpire {
    HAVE_EXPIRE("1", new MultiLangEnumBridge("已过期","CertExpire_0","ebg-aqap-common")),
    WILL_EXPIRE("2", new MultiLangEnumBridge("将过期","CertExpire_1","ebg-aqap-common")),
    NOT_EXPIRE("3", new MultiLangEnumBridge("未过期","CertExpire_2","ebg-aqap-common"));

    private String type;
    private MultiLangEnumBridge name;

    CertExpire(String type, MultiLangEnumBridge name) {
        this.type = type;
        this.name = name;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name.loadKDString();
    }

    public void setName(MultiLangEnumBridge name) {
        this.name = name;
    }

    /**
     * Scans the constants in declaration order and compares codes with equals, so "2" yields the
     * WILL_EXPIRE label. An unknown code, or null, matches nothing and returns an empty string.
     */
    public static String getNameByType(String type) {
        for (CertExpire certType : CertExpire.values()) {
            if (certType.getType().equals(type)) {
                return certType.getName();
            }
        }
        return "";
    }


}
