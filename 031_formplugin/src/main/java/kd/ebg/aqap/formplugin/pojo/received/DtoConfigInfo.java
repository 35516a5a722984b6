package kd.ebg.aqap.formplugin.pojo.received;

/**
 * 收到的一项配置：配置组（propertyConfigID、propertyName）下的配置项与其值
 */
public class DtoConfigInfo {

    private String propertyConfigID;
    private String propertyName;
    private String attrKey;
    private String value;

    public String getPropertyConfigID() {
        return propertyConfigID;
    }

    public void setPropertyConfigID(String propertyConfigID) {
        this.propertyConfigID = propertyConfigID;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getAttrKey() {
        return attrKey;
    }

    public void setAttrKey(String attrKey) {
        this.attrKey = attrKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
