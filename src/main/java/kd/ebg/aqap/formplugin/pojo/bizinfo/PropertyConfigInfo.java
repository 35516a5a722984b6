/*
 * Lombok-backed configuration group holding its id, business property name and item list.
 */
package kd.ebg.aqap.formplugin.pojo.bizinfo;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 一组配置（框架元数据 eb_frameworkInfos 中的 propertyConfigInfo / propertyConfigs）：配置组、业务属性名与配置项
 */
@Getter
@Setter
public class PropertyConfigInfo {

    private String propertyConfigID;
    private String propertyName;
    private List<PropertyConfigItemInfo> configItems;
}
