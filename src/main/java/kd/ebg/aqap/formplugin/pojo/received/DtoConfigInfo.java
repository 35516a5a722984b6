/*
 * One received configuration value, identified by its group id, property name and item key.
 */
package kd.ebg.aqap.formplugin.pojo.received;

import lombok.Getter;
import lombok.Setter;

/**
 * 收到的一项配置：配置组（propertyConfigID、propertyName）下的配置项与其值
 */
@Getter
@Setter
public class DtoConfigInfo {

    private String propertyConfigID;
    private String propertyName;
    private String attrKey;
    private String value;
}
