/*
 * Lists the fields a payment rule can match on. Each value pairs the internal name stored in an
 * entry row's key with a localized description. Lookup by name ignores case and falls back to
 * UNDEFINE, which callers treat as "no field chosen". getPayRuleEnumList gives the selectable
 * fields in display order without UNDEFINE.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 付款规则
 */
public enum PayRuleEnum {
    SUB_BIZ_TYPE("subBizType", new MultiLangEnumBridge("子业务类型", "PayRuleEnum_0",
            "ebg-aqap-formplugin")),
    CURRENCY("currency", new MultiLangEnumBridge("币别", "PayRuleEnum_1",
            "ebg-aqap-formplugin")),
    INDIVIDUAL("individual", new MultiLangEnumBridge("对私", "PayRuleEnum_2",
            "ebg-aqap-formplugin")),
    MERGE("merge", new MultiLangEnumBridge("并笔", "PayRuleEnum_3",
            "ebg-aqap-formplugin")),
    SAME_BANK("sameBank", new MultiLangEnumBridge("同行", "PayRuleEnum_4",
            "ebg-aqap-formplugin")),
    USE_CN("useCN", new MultiLangEnumBridge("用途", "PayRuleEnum_5",
            "ebg-aqap-formplugin")),
    EXPLANATION("explanation", new MultiLangEnumBridge("摘要", "PayRuleEnum_6",
            "ebg-aqap-formplugin")),
    AMOUNT("amount", new MultiLangEnumBridge("金额", "PayRuleEnum_7",
            "ebg-aqap-formplugin")),
    UNDEFINE("undefine", new MultiLangEnumBridge("未定义字段", "PayRuleEnum_8",
            "ebg-aqap-formplugin"));

    /**
     * This is the value stored in an entry row's key field and matched by getEnumByName.
     */
    private String name;
    private MultiLangEnumBridge desc;

    PayRuleEnum(String name, MultiLangEnumBridge desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    /**
     * The description is loaded through the bridge on each call rather than stored as text.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    /**
     * The match ignores case, so "AMOUNT" finds AMOUNT. A null or unknown name matches nothing and
     * yields UNDEFINE.
     */
    public static PayRuleEnum getEnumByName(String enName) {
        for (PayRuleEnum payRuleEnum : values()) {
            if (payRuleEnum.getName().equalsIgnoreCase(enName)) {
                return payRuleEnum;
            }
        }
        return UNDEFINE;
    }

    /**
     * A new list is built on every call, so callers may remove items from it freely. Its order
     * sets the key combo order and leaves out UNDEFINE.
     */
    public static List<PayRuleEnum> getPayRuleEnumList(){
        List<PayRuleEnum> payRuleEnumList = new ArrayList<>(16);
        payRuleEnumList.add(SUB_BIZ_TYPE);
        payRuleEnumList.add(AMOUNT);
        payRuleEnumList.add(CURRENCY);
        payRuleEnumList.add(EXPLANATION);
        payRuleEnumList.add(USE_CN);
        payRuleEnumList.add(INDIVIDUAL);
        payRuleEnumList.add(SAME_BANK);
        payRuleEnumList.add(MERGE);
        return payRuleEnumList;
    }
}
