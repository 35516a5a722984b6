/*
 * Enumerates the three ways a linked payment can be carried out. Each constant pairs a localized
 * display name with a localized description, both held as multi-language bridges.
 */
package kd.ebg.aqap.common.framework.properties;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 联动支付方式，key 为银行业务配置 LINK_PAY_CONFIG 的取值
 */
public enum LinkPayConfig {
    NATIVE_LINK_PAY(new MultiLangEnumBridge("银行原生联动支付", "LinkPayConfig_0", "ebg-aqap-common"),
            new MultiLangEnumBridge("银行原生联动支付：调用银行的联动支付接口，资金上划与对外支付由银行一并完成；", "LinkPayConfig_1", "ebg-aqap-common")),
    COMMON_PAY(new MultiLangEnumBridge("普通支付", "LinkPayConfig_2", "ebg-aqap-common"),
            new MultiLangEnumBridge("普通支付：以普通付款方式先划转资金，再对外支付；", "LinkPayConfig_3", "ebg-aqap-common")),
    ALLOCATION_AND_PAY(new MultiLangEnumBridge("资金调拨+支付", "LinkPayConfig_4", "ebg-aqap-common"),
            new MultiLangEnumBridge("资金调拨+支付：以资金上划/下拨方式先调拨资金，再对外支付。", "LinkPayConfig_5", "ebg-aqap-common"));

    private final MultiLangEnumBridge name;

    private final MultiLangEnumBridge desc;

    LinkPayConfig(MultiLangEnumBridge name, MultiLangEnumBridge desc) {
        this.name = name;
        this.desc = desc;
    }

    /**
     * The key is the constant's own name, for example "COMMON_PAY", so a stored value must spell
     * it exactly to match.
     */
    public String getKey() {
        return name();
    }

    /**
     * Resolves the localized text on every call; getMlName returns the unresolved bridge instead.
     */
    public String getName() {
        return name.loadKDString();
    }

    public MultiLangEnumBridge getMlName() {
        return name;
    }

    public String getDesc() {
        return desc.loadKDString();
    }

    public MultiLangEnumBridge getMlDesc() {
        return desc;
    }
}
