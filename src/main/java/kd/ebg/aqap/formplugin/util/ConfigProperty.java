/*
 * Settings that FieldUtil.createTextField reads to build one text field: label, key, flags and
 * default value.
 */
package kd.ebg.aqap.formplugin.util;

import lombok.Getter;
import lombok.Setter;

/**
 * 动态文本字段的参数
 */
@Getter
@Setter
public class ConfigProperty {

    private String name;
    private String key;
    private boolean mustInput;
    private boolean readOnly;
    private String defValue;
    private boolean password;
    private boolean hidden;
}
