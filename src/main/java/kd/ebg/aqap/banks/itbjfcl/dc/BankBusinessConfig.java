/*
 * Supplies this bank's business property items by taking the base class's additional items and
 * adding a special account-number type whose single choice is labelled 普通类 and stored as normal.
 */
package kd.ebg.aqap.banks.itbjfcl.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> itemList = getBankAddtionalPropertyConfigItems(false, true);
        // The two lists pair by position, so the one label maps to the one stored code normal.
        specialAccNoTypeMl(itemList,
                Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_0", "ebg-aqap-banks-itbjfcl-dc")),
                Lists.newArrayList("normal"));
        return itemList;
    }
}
