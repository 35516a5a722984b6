/*
 * Declares four payroll-disbursement settings for one bank version and hands them to the framework
 * after its generic additional items. Each setting is a static PropertyConfigItem built once
 * through the builder with Guava lists for its localized name, description lines, selectable
 * values and defaults. All four are tagged with the PAY_FOR_SALARY_PARAM type, so they form one
 * settings group. getBankVersionID returns the same ID that the metadata class registers.
 */
package kd.ebg.aqap.banks.icbc.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * The interface selector offers exactly one option, PAYPER, which is also its default. Because
     * mustInput(true) makes the field required, PAYPER is the only value it can hold.
     */
    private static final PropertyConfigItem ICBC_OPA_SALARY_SELECT = PropertyConfigItem.builder().key("SALARY_SELECT").mlName(
            new MultiLangEnumBridge("关联接口", "BankBusinessConfig_0", "ebg-aqap-banks-icbc-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{
            new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_1", "ebg-aqap-banks-icbc-opa"),
            new MultiLangEnumBridge("1)代发工资交易指令(PAYPER);", "BankBusinessConfig_11", "ebg-aqap-banks-icbc-opa")})).sourceNames(
            Lists.newArrayList(new String[]{"PAYPER"})).sourceValues(Lists.newArrayList(new String[]{"PAYPER"}))
            .defaultValues(Lists.newArrayList(new String[]{"PAYPER"})).mustInput(true).type(
                    BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Same-bank payroll takes its names and values from the inherited true/false lists and
     * defaults to true. readonly(true) shows the value to the user without letting them change it.
     */
    private static final PropertyConfigItem ICBC_OPA_SALARY_SAME_BANK = PropertyConfigItem.builder().key("SALARY_SAME_BANK").mlName(
            new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_3", "ebg-aqap-banks-icbc-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{
            new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_4", "ebg-aqap-banks-icbc-opa"),
            new MultiLangEnumBridge("1)是;", "BankBusinessConfig_12", "ebg-aqap-banks-icbc-opa"),
            new MultiLangEnumBridge("2)否;", "BankBusinessConfig_13", "ebg-aqap-banks-icbc-opa")
    })).mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue).readonly(true).type(
            BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();


    /**
     * Cross-bank payroll mirrors the same-bank item, reusing the yes/no description keys _12 and
     * _13. It differs only in defaulting to false, and it is also read-only.
     */
    private static final PropertyConfigItem ICBC_OPA_SALARY_OTHER_BANK = PropertyConfigItem.builder().key("SALARY_OTHER_BANK").mlName(
            new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_7", "ebg-aqap-banks-icbc-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{
            new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_8", "ebg-aqap-banks-icbc-opa"),
            new MultiLangEnumBridge("1)是;", "BankBusinessConfig_12", "ebg-aqap-banks-icbc-opa"),
            new MultiLangEnumBridge("2)否;", "BankBusinessConfig_13", "ebg-aqap-banks-icbc-opa")
    })).mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultFalse).readonly(true).type(
            BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    /**
     * Batch size has a single fixed option, the string "200", which is also its default. It is
     * read-only, so the value always stays 200.
     */
    private static final PropertyConfigItem ICBC_OPA_SALARY_BATCH_SIZE = PropertyConfigItem.builder().key("SALARY_BATCH_SIZE").mlName(
            new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_9", "ebg-aqap-banks-icbc-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{
            new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_10", "ebg-aqap-banks-icbc-opa")
    })).sourceNames(Lists.newArrayList(new String[]{"200"})).sourceValues(Lists.newArrayList(new String[]{"200"})).
            defaultValues(Lists.newArrayList(new String[]{"200"})).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    @Override
    public String getBankVersionID() {
        // Must equal the value passed to setBankVersionID in ICBCOpaMetaDataImpl.metaDataInit.
        return "ICBC_OPA";
    }

    /**
     * 配置银行个性化参数
     */
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the items returned by the inherited
        // getBankAddtionalPropertyConfigItems(true, false). The bank-specific items are appended
        // after them, so they appear last.
        List<PropertyConfigItem> allPropertyConfigItems = getBankAddtionalPropertyConfigItems(true, false);
        //银行个性化参数
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                ICBC_OPA_SALARY_SELECT,
                ICBC_OPA_SALARY_SAME_BANK,
                ICBC_OPA_SALARY_OTHER_BANK,
                ICBC_OPA_SALARY_BATCH_SIZE
        );
        // addAll changes the list returned by the base method in place, so that list must be
        // modifiable.
        allPropertyConfigItems.addAll(propertyConfigItems);
        return allPropertyConfigItems;
    }
}
