// Stand-in for the EBG framework's (kd.ebg.egf) kinds of business log; the name is the log's file name.
package kd.ebg.egf.common.log;

public enum BizLogType {

    AQAP_APP_STARTER("1", "aqap_app_starter");

    private final String id;
    private final String name;

    BizLogType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static BizLogType getEnumByID(String id) {
        for (BizLogType type : values()) {
            if (type.id.equals(id)) {
                return type;
            }
        }
        return null;
    }
}
