/*
 * Declares the CMBC direct-link bank parameters and exposes their current values. Three items, one
 * choosing the transaction detail interface and two yes/no switches, are added to the base class's
 * list by getAllPropertyConfigItems and read back through the static getters.
 */
package kd.ebg.aqap.banks.cmbc.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 民生银行业务参数
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Only one choice, trsDtlDownLoad, is offered, and it is also the default.
     */
    private static final PropertyConfigItem CMBC_DC_DETAIL_INTERFACE = PropertyConfigItem.builder()
            .key("CMBC_DC_DETAIL_INTERFACE")
            .mlName(new MultiLangEnumBridge("交易明细接口", "BankBusinessConfig_0", "ebg-aqap-banks-cmbc-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("查询交易明细使用的银行接口", "BankBusinessConfig_1", "ebg-aqap-banks-cmbc-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("交易明细下载(trsDtlDownLoad)", "BankBusinessConfig_2", "ebg-aqap-banks-cmbc-dc")))
            .sourceValues(Lists.newArrayList("trsDtlDownLoad"))
            .defaultValues(Lists.newArrayList("trsDtlDownLoad"))
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .build();

    /**
     * A yes/no switch that defaults to false, is typed as a payment business parameter and is
     * validated by trueFalseChecker.
     */
    private static final PropertyConfigItem CMBC_DC_CYBER_FLAG = PropertyConfigItem.builder()
            .key("CMBC_DC_CYBER_FLAG")
            .mlName(new MultiLangEnumBridge("跨行小额是否走超级网银", "BankBusinessConfig_3", "ebg-aqap-banks-cmbc-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是：跨行一百万元以下且有清算行行号的付款走超级网银，使用清算行行号和行名；", "BankBusinessConfig_4", "ebg-aqap-banks-cmbc-dc"),
                    new MultiLangEnumBridge("否：走小额或大额支付系统，默认方式。", "BankBusinessConfig_5", "ebg-aqap-banks-cmbc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .checkers(Lists.newArrayList(trueFalseChecker))
            .build();

    /**
     * Same yes/no shape and false default as the previous item, but typed as a common parameter.
     */
    private static final PropertyConfigItem CMBC_DC_ISADDKDFLAGTOPAY = PropertyConfigItem.builder()
            .key("CMBC_DC_ISADDKDFLAGTOPAY")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_6", "ebg-aqap-banks-cmbc-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("否：用途中不加入KD标记，默认方式；", "BankBusinessConfig_7", "ebg-aqap-banks-cmbc-dc"),
                    new MultiLangEnumBridge("是：用途中加入KD标记，区分付款是否由银企发起。", "BankBusinessConfig_8", "ebg-aqap-banks-cmbc-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .checkers(Lists.newArrayList(trueFalseChecker))
            .build();

    @Override
    public String getBankVersionID() {
        return "CMBC_DC";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The three items are appended in place to the list that
        // getBankAddtionalPropertyConfigItems returns, so that list must be modifiable; the base
        // items stay first.
        List<PropertyConfigItem> items = getBankAddtionalPropertyConfigItems();
        items.addAll(Lists.newArrayList(CMBC_DC_DETAIL_INTERFACE, CMBC_DC_CYBER_FLAG, CMBC_DC_ISADDKDFLAGTOPAY));
        return items;
    }

    public static String getDetailInterface() {
        // Returns the item's current setting, which is trsDtlDownLoad when the default is kept.
        return CMBC_DC_DETAIL_INTERFACE.getCurrentValue();
    }

    public static boolean isCyberFlag() {
        // Returns true only when the setting reads as true; with the default it is false.
        return CMBC_DC_CYBER_FLAG.getCurrentValueAsBoolean();
    }

    public static boolean isAddKDFlagToPay() {
        return CMBC_DC_ISADDKDFLAGTOPAY.getCurrentValueAsBoolean();
    }
}
