/*
 * Declares two per-account property items, the agent business archive area number and the agent
 * business archive number, for the "ICBC_ECNY" bank version. It exposes static lookups that read
 * each item's current value for a given account number. getAllPropertyConfigItems adds both items
 * after the base class's additional items.
 */
package kd.ebg.aqap.banks.icbc.ecny;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * Flagged with isAccNo(true), so its value is kept per account; getAgentZone and getAgentNo
     * read it with the account number as the object ID.
     */
    public static final PropertyConfigItem icbc_cloud_agent_zone = PropertyConfigItem.builder()
            .key("icbc_cloud_agent_zone")
            .mlName(new MultiLangEnumBridge("代理业务档案地区号", "BankBusinessConfig_0", "ebg-aqap-banks-icbc-ecny"))
            .mlDesc(new MultiLangEnumBridge("代理业务档案地区号配置", "BankBusinessConfig_1", "ebg-aqap-banks-icbc-ecny"))
            .isAccNo(true)
            .build();

    public static final PropertyConfigItem icbc_cloud_agent_no = PropertyConfigItem.builder()
            .key("icbc_cloud_agent_no")
            .mlName(new MultiLangEnumBridge("代理业务档案编号", "BankBusinessConfig_2", "ebg-aqap-banks-icbc-ecny"))
            .mlDesc(new MultiLangEnumBridge("代理业务档案编号配置", "BankBusinessConfig_3", "ebg-aqap-banks-icbc-ecny"))
            .isAccNo(true)
            .build();

    @Override
    public String getBankVersionID() {
        return "ICBC_ECNY";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The base items come first and the two agent items are added to this same list, so
        // callers see them last.
        List<PropertyConfigItem> allPropertyConfigItems = getBankAddtionalPropertyConfigItems(false, false, false);
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                icbc_cloud_agent_zone, icbc_cloud_agent_no
        );
        allPropertyConfigItems.addAll(propertyConfigItems);
        return allPropertyConfigItems;
    }

    /**
     * Returns the area number configured for accNo; getAgentNo below does the same for the archive
     * number.
     */
    public static String getAgentZone(String accNo) {
        return icbc_cloud_agent_zone.getCurrentValueWithObjectID(accNo);
    }

    public static String getAgentNo(String accNo) {
        return icbc_cloud_agent_no.getCurrentValueWithObjectID(accNo);
    }

}
