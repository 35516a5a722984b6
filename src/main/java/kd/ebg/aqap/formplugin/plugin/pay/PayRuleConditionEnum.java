/*
 * Payment-rule comparison operators. Each pairs the symbol text used in rules with a localized
 * label that is loaded on request. getEnumByName maps an operator string back to its constant, and
 * UNDEFINE stands for any string that matches none.
 */
package kd.ebg.aqap.formplugin.plugin.pay;

import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public enum  PayRuleConditionEnum {

    EQUAL("=",new MultiLangEnumBridge("等于", "PayRuleConditionEnum_0", "ebg-aqap-formplugin")),
    NOT_EQUAL("!=",new MultiLangEnumBridge("不等于", "PayRuleConditionEnum_1", "ebg-aqap-formplugin")),
    GREATER(">",new MultiLangEnumBridge("大于", "PayRuleConditionEnum_2", "ebg-aqap-formplugin")),
    GREATER_EQUAL(">=",new MultiLangEnumBridge("大于等于", "PayRuleConditionEnum_3", "ebg-aqap-formplugin")),
    LESS("<",new MultiLangEnumBridge("小于", "PayRuleConditionEnum_4", "ebg-aqap-formplugin")),
    LESS_EQUAL("<=",new MultiLangEnumBridge("小于等于", "PayRuleConditionEnum_5", "ebg-aqap-formplugin")),
    NULL("null",new MultiLangEnumBridge("为空", "PayRuleConditionEnum_6", "ebg-aqap-formplugin")),
    NOT_NULL("not null",new MultiLangEnumBridge("不为空", "PayRuleConditionEnum_7", "ebg-aqap-formplugin")),
    LIKE("like",new MultiLangEnumBridge("包含", "PayRuleConditionEnum_8", "ebg-aqap-formplugin")),
    NOT_LIKE("not like",new MultiLangEnumBridge("不包含", "PayRuleConditionEnum_9", "ebg-aqap-formplugin")),
    UNDEFINE("undefine", new MultiLangEnumBridge("未定义字段", "PayRuleConditionEnum_10", "ebg-aqap-formplugin"))
    ;

    private String name;
    private MultiLangEnumBridge  desc;

    PayRuleConditionEnum(String name, MultiLangEnumBridge desc) {
        this.name = name;
        this.desc = desc;
    }

    public String getName() {
        return name;
    }

    /**
     * The label is loaded on every call, so it follows the current language rather than the
     * language at class load.
     */
    public String  getDesc() {
        return this.desc.loadKDString();
    }

    /**
     * Matches the symbol ignoring case and returns the first match in declaration order, so "NOT
     * LIKE" gives NOT_LIKE. Unknown text and null both fall through to UNDEFINE, as does
     * "undefine" itself, so callers never get null.
     */
    public static PayRuleConditionEnum getEnumByName(String enName){
        for (PayRuleConditionEnum payRuleConditionEnum : PayRuleConditionEnum.values()) {
            if(payRuleConditionEnum.getName().equalsIgnoreCase(enName)){
                return payRuleConditionEnum;
            }
        }
        return UNDEFINE;
    }
}
