package kd.ebg.aqap.formplugin.pojo.bizinfo;

import java.util.List;

/**
 * 一组配置（框架元数据 eb_frameworkInfos 中的 propertyConfigInfo / propertyConfigs）：配置组、业务属性名与配置项
 */
public class PropertyConfigInfo {

    private String propertyConfigID;
    private String propertyName;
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

    public List<PropertyConfigItemInfo> getConfigItems() {
        return configItems;
    }

    public void setConfigItems(List<PropertyConfigItemInfo> configItems) {
        this.configItems = configItems;
    }
}
