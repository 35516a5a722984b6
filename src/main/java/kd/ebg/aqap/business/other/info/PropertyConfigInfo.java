/*
 * Holds a property configuration, with its ID, property name, config name, description and list of
 * items, and serves as the nested config inside BankVersionInfo. Plain fields with getters and
 * setters, no checks.
 */
package kd.ebg.aqap.business.other.info;

import java.util.List;

public class PropertyConfigInfo {
    private String propertyConfigID;
    private String propertyName;
    private String configName;
    private String configDesc;

    /**
     * Null until setConfigItems is called; the list is kept as passed.
     */
    private List<PropertyConfigItemInfo> configItems;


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

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public String getConfigDesc() {
        return configDesc;
    }

    public void setConfigDesc(String configDesc) {
        this.configDesc = configDesc;
    }

    public List<PropertyConfigItemInfo> getConfigItems() {
        return configItems;
    }

    public void setConfigItems(List<PropertyConfigItemInfo> configItems) {
        this.configItems = configItems;
    }
}
