/*
 * Supplies this bank's property settings by returning the parent config's additional property
 * items, built with all three boolean flags set to false.
 */
package kd.ebg.aqap.banks.norinco;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig {

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> bankProp = super.getBankAddtionalPropertyConfigItems(false, false, false);
        return bankProp;
    }
}
