/*
 * Builds the bank's dynamic property items by taking the framework's additional bank property list
 * with flags true and false and returning it unchanged.
 */
package kd.ebg.aqap.banks.nbb.opa;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

/**
 * 用于配置动态属性
 */
public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, false);
        return list;
    }
}
