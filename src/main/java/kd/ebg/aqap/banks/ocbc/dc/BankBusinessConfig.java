/*
 * Supplies the property configuration for the OCBC_DC bank version, marking it as a foreign bank
 * and taking its items from the inherited additional-item builder with all three flags false.
 */
package kd.ebg.aqap.banks.ocbc.dc;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {
    public String getBankVersionID() {
        return "OCBC_DC";
    }

    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> allPropertyConfigItems = getBankAddtionalPropertyConfigItems(false, false, false);
        return allPropertyConfigItems;
    }

    public boolean isForeignBank() {
        return true;
    }
}
