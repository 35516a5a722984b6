/*
 * Declares the single extra property of the BOC digital RMB version, a yes/no switch for a
 * five-second pause between front-end transactions. getAllPropertyConfigItems adds it to the base
 * class's additional items so the framework lists it for this version. has5sInterval reads its
 * current value for the services.
 */
package kd.ebg.aqap.banks.boc.ecny;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 中国银行数字人民币版业务配置
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Boolean item built from the shared true/false option lists, declared with a false default
     * and typed as a common parameter rather than a per-account one.
     */
    private static final PropertyConfigItem BOC_ECNY_5S_INTERVAL = PropertyConfigItem.builder()
            .key("BOC_ECNY_5S_INTERVAL")
            .mlName(new MultiLangEnumBridge("前置机交易间隔5秒", "BankBusinessConfig_0", "ebg-aqap-banks-boc-ecny"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("前置机要求两次交易间隔5秒时开启:", "BankBusinessConfig_1", "ebg-aqap-banks-boc-ecny"),
                    new MultiLangEnumBridge("1)是：每次组包后等待5秒再发送;", "BankBusinessConfig_2", "ebg-aqap-banks-boc-ecny"),
                    new MultiLangEnumBridge("2)否：不等待，默认方式。", "BankBusinessConfig_3", "ebg-aqap-banks-boc-ecny")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .build();

    public static boolean has5sInterval() {
        // Reads the switch as a boolean; the item was declared with a false default.
        return BOC_ECNY_5S_INTERVAL.getCurrentValueAsBoolean();
    }

    @Override
    public String getBankVersionID() {
        return "BOC_ECNY";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The list from the base class is extended in place with this version's own item.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false, false);
        list.add(BOC_ECNY_5S_INTERVAL);
        return list;
    }
}
