/*
 * Defines three bank-specific settings for this direct-connection version: the interface used for
 * fund allocation, a per-account unit number for salary payments, and whether payment summaries
 * get a marker. getAllPropertyConfigItems appends the three items to the base class's additional
 * item list and returns that list as this bank's full set. The static getters read each item's
 * current value for other code.
 */
package kd.ebg.aqap.banks.gzrcb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 广州农商银行--银行个性化配置类
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /** 资金划拨方式-开始 **/
    private static final PropertyConfigItem GZRCB_DC_ALLOCATION_TYPE = PropertyConfigItem.builder()
            .key("gzrcb_dc_allocation_type")
            .mlName(new MultiLangEnumBridge("资金划拨接口选择", "BankBusinessConfig_0", "ebg-aqap-banks-gzrcb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("资金划拨接口选择:", "BankBusinessConfig_1", "ebg-aqap-banks-gzrcb-dc"),
                    new MultiLangEnumBridge("1)资金归集接口(YQ283)，默认方式;", "BankBusinessConfig_2", "ebg-aqap-banks-gzrcb-dc"),
                    new MultiLangEnumBridge("2)转账接口：行内转账(YQ265)、跨行转账(YQ266).", "BankBusinessConfig_3", "ebg-aqap-banks-gzrcb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("资金归集接口", "BankBusinessConfig_4", "ebg-aqap-banks-gzrcb-dc"),
                    new MultiLangEnumBridge("转账接口", "BankBusinessConfig_5", "ebg-aqap-banks-gzrcb-dc")))
            .sourceValues(Lists.newArrayList("Allocation", "Company"))
            .defaultValues(Lists.newArrayList("Allocation"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();
    /** 资金划拨方式-结束 **/

    /** 代发单位编号（按账号）-开始 **/
    private static final PropertyConfigItem GZRCB_DC_UNIT_NO = PropertyConfigItem.builder()
            .key("gzrcb_dc_unit_no")
            .mlName(new MultiLangEnumBridge("代发单位编号", "BankBusinessConfig_6", "ebg-aqap-banks-gzrcb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银行为代发工资账户分配的单位编号(6位)，代发工资时必须填写。", "BankBusinessConfig_7", "ebg-aqap-banks-gzrcb-dc")))
            .isAccNo(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /** 代发单位编号（按账号）-结束 **/

    /** kd-支付是否需要进行KD标记-开始 **/
    private static final PropertyConfigItem GZRCB_DC_IS_ADD_KD_FLAG = PropertyConfigItem.builder()
            .key("gzrcb_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_8", "ebg-aqap-banks-gzrcb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款，摘要前加明细流水号):", "BankBusinessConfig_9", "ebg-aqap-banks-gzrcb-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记，默认方式;", "BankBusinessConfig_10", "ebg-aqap-banks-gzrcb-dc"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBusinessConfig_11", "ebg-aqap-banks-gzrcb-dc")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();
    /** kd-支付是否需要进行KD标记-结束 **/

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the base class's list and adds to it, so the base items come first and this
        // bank's three follow in declaration order.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        list.addAll(Lists.newArrayList(GZRCB_DC_ALLOCATION_TYPE, GZRCB_DC_UNIT_NO, GZRCB_DC_IS_ADD_KD_FLAG));
        return list;
    }

    /** 资金划拨走的接口：Allocation 资金归集接口，Company 转账接口 */
    public static String getAllocationType() {
        // Returns one of the two source values. "Allocation" selects the collection interface
        // YQ283 and is the default. "Company" selects the in-bank YQ265 and cross-bank YQ266
        // transfer interfaces. The item is marked as required input.
        return GZRCB_DC_ALLOCATION_TYPE.getCurrentValue();
    }

    /** 账号的代发单位编号 */
    public static String getUnitNo(String accNo) {
        // The unit-number item is flagged per account, so the lookup is keyed by the account
        // number; its description calls for the six-digit number the bank assigned to the salary
        // account.
        return GZRCB_DC_UNIT_NO.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Reads the marker item, whose choices come from the shared false/true value lists and which
     * defaults to false, and returns it as a boolean.
     */
    public static boolean isAddKDFlag() {
        return GZRCB_DC_IS_ADD_KD_FLAG.getCurrentValueAsBoolean();
    }
}
