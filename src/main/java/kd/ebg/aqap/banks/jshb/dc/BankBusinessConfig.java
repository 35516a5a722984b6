/*
 * Declares this connector's two bank-specific switches and hands them to the property framework
 * together with the shared base items. Each switch is a required setting built from multi-language
 * labels, fixed source values and a default. isAddKDFlagToPay reads one switch's current value at
 * call time, so other code can query it statically without holding a config instance.
 */
package kd.ebg.aqap.banks.jshb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {


    /**
     * Required true/false switch that routes small payments through batch quick payment. Its
     * values come from the inherited trueFalseEN list, and it defaults to the inherited
     * defaultFalse.
     */
    public static final PropertyConfigItem TRANSFERUSEQUICK = PropertyConfigItem.builder().mlName(new MultiLangEnumBridge("小额付款走批量快速付款", "BankBusinessConfig_0", "ebg-aqap-banks-jshb-dc")).key("TRANSFERUSEQUICK")
            .mlDesc(new MultiLangEnumBridge("小额付款方式是否使用批量快捷支付", "BankBusinessConfig_1", "ebg-aqap-banks-jshb-dc")).mustInput(true).mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN).defaultValues(defaultFalse).build();

    /**
     * 支付是否需要进行KD标记
     */
    public static final PropertyConfigItem cmb_dc_isAddKDFlagToPay = PropertyConfigItem.builder().mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_2", "ebg-aqap-banks-jshb-dc")).key("cmb_dc_isAddKDFlagToPay")
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款):", "BankBusinessConfig_6", "ebg-aqap-banks-jshb-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记.默认方式;", "BankBusinessConfig_7", "ebg-aqap-banks-jshb-dc"),
                    new MultiLangEnumBridge("2)是 ： 摘要加入KD标记.", "BankBusinessConfig_8", "ebg-aqap-banks-jshb-dc")))
            .mustInput(true).mlSourceNames(mlFalseTrueCN).sourceValues(Lists.newArrayList("normal", "addKDFlag"))
            .defaultValues(Lists.newArrayList("normal"))
            .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The base items come first and this connector's two items are appended after them, so the
        // shared settings are listed before the bank-specific ones.
        List<PropertyConfigItem> allPropertyConfigItems = getBankAddtionalPropertyConfigItems(false, false);
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                TRANSFERUSEQUICK,
                cmb_dc_isAddKDFlagToPay
        );
        allPropertyConfigItems.addAll(propertyConfigItems);
        return allPropertyConfigItems;
    }

    public static boolean isAddKDFlagToPay() {
        // The constant is on the left, so a null current value gives false. Matching ignores case,
        // so "ADDKDFLAG" also counts as on.
        return "addKDFlag".equalsIgnoreCase(cmb_dc_isAddKDFlagToPay.getCurrentValue());
    }

}
