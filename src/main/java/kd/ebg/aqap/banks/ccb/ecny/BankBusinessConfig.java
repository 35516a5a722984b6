/*
 * Supplies the property configuration for the CCB_ECNY bank version. It reports that version ID
 * and builds its item list from the base class's additional items, which it fetches with all three
 * flags set to false.
 */
package kd.ebg.aqap.banks.ccb.ecny;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public String getBankVersionID() {
        return "CCB_ECNY";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        //先获取本银行的配置项
        List<PropertyConfigItem> propertyConfigItems = getBankAddtionalPropertyConfigItems(false, false, false);
        propertyConfigItems.addAll(Lists.newArrayList());
        return propertyConfigItems;
    }
}
