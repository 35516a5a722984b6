// Stand-in for the EBG framework's (kd.ebg.egf) groups of bank-login parameters: name (panel key), type, sort order, title, remark.
package kd.ebg.egf.common.framework.meta;

import kd.bos.dataentity.resource.ResManager;

public enum MetaDataConfigType {

    EXCLUSIVE_CONFIG("exclusive_config", "exclusive", 10, "专属前置机配置", "MetaDataConfigType_0", null, null),
    PGP_CONFIG("pgp_config", "pgp", 20, "PGP加解密配置", "MetaDataConfigType_1",
            "文件需要PGP加解密时配置，否则留空", "MetaDataConfigType_2"),
    RECEIPT_CONFIG("receipt_config", "receipt", 30, "电子回单配置", "MetaDataConfigType_3", null, null);

    private static final String PROJECT = "ebg-egf-common";

    private final String name;
    private final String type;
    private final int sort;
    private final String desc;
    private final String descKey;
    private final String remark;
    private final String remarkKey;

    MetaDataConfigType(String name, String type, int sort, String desc, String descKey, String remark, String remarkKey) {
        this.name = name;
        this.type = type;
        this.sort = sort;
        this.desc = desc;
        this.descKey = descKey;
        this.remark = remark;
        this.remarkKey = remarkKey;
    }

    public String getName() {
        return name;
    }

    private static MetaDataConfigType byName(String name) {
        for (MetaDataConfigType t : values()) {
            if (t.name.equalsIgnoreCase(name)) {
                return t;
            }
        }
        return null;
    }

    public static String getTypeByName(String name) {
        MetaDataConfigType t = byName(name);
        return t == null ? null : t.type;
    }

    /** Groups come after the default group (sort 0). */
    public static int getSortByName(String name) {
        MetaDataConfigType t = byName(name);
        return t == null ? 0 : t.sort;
    }

    public static String getDescByName(String name) {
        MetaDataConfigType t = byName(name);
        return t == null ? name : ResManager.loadKDString(t.desc, t.descKey, PROJECT);
    }

    public static String getRemarkByName(String name) {
        MetaDataConfigType t = byName(name);
        return t == null || t.remark == null ? null : ResManager.loadKDString(t.remark, t.remarkKey, PROJECT);
    }
}
