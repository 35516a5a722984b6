/*
 * Defines four payroll-related business properties for this bank version and appends them to the
 * framework's standard additional properties. The static initializer builds the items once, when
 * the class is loaded. getAllPropertyConfigItems starts from the list returned by
 * getBankAddtionalPropertyConfigItems(false, false) and adds interface selection, same-bank
 * support, cross-bank support and batch size, in that order. All four are typed
 * PAY_FOR_SALARY_PARAM and marked mustInput, and the last three are read-only.
 */
package kd.ebg.aqap.banks.arcu.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * These final fields are assigned only in the static block at the end of the class, which runs
     * before any instance can call getAllPropertyConfigItems.
     */
    private static final PropertyConfigItem ARCU_DC_SALARY_SELECT;
    private static final PropertyConfigItem ARCU_DC_SALARY_SAME_BANK;
    private static final PropertyConfigItem ARCU_DC_SALARY_OTHER_BANK;
    private static final PropertyConfigItem ARCU_DC_SALARY_BATCH_SIZE;

    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> bankProps = getBankAddtionalPropertyConfigItems(false, false);
        // addAll changes the list returned by the base method, so that list must support adding
        // elements.
        bankProps.addAll(Lists.newArrayList(ARCU_DC_SALARY_SELECT,
                ARCU_DC_SALARY_SAME_BANK,
                ARCU_DC_SALARY_OTHER_BANK,
                ARCU_DC_SALARY_BATCH_SIZE));
        return bankProps;
    }

    static {
        // There is one option, and its source value and default are the same resource text
        // (BankBusinessConfig_3) as its display name, so the only choice is also the default. This
        // item is not marked read-only.
        ARCU_DC_SALARY_SELECT = PropertyConfigItem.builder().key("SALARY_SELECT")
                .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_0", "ebg-aqap-banks-arcu-dc"))
                .mlDesc(new MultiLangEnumBridge("已对接的代发业务接口:1)代发工资接口(B2EAgentPayeeSalary);", "BankBusinessConfig_13", "ebg-aqap-banks-arcu-dc"))
                .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("代发工资接口(B2EAgentPayeeSalary)", "BankBusinessConfig_3", "ebg-aqap-banks-arcu-dc")))
                .sourceValues(Lists.newArrayList(ResManager.loadKDString("代发工资接口(B2EAgentPayeeSalary)", "BankBusinessConfig_3", "ebg-aqap-banks-arcu-dc", new Object[0])))
                .defaultValues(Lists.newArrayList(ResManager.loadKDString("代发工资接口(B2EAgentPayeeSalary)", "BankBusinessConfig_3", "ebg-aqap-banks-arcu-dc", new Object[0])))
                .mustInput(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();

        // The options, values and default come from the shared base lists mlTrueFalseCN,
        // trueFalseEN and defaultTrue, so the item defaults to true. Its description is built from
        // three lines: the question, then yes, then no.
        ARCU_DC_SALARY_SAME_BANK = PropertyConfigItem.builder().key("SALARY_SAME_BANK")
                .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_4", "ebg-aqap-banks-arcu-dc"))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_14", "ebg-aqap-banks-arcu-dc"),
                        new MultiLangEnumBridge("1)是;", "BankBusinessConfig_15", "ebg-aqap-banks-arcu-dc"),
                        new MultiLangEnumBridge("2)否;", "BankBusinessConfig_16", "ebg-aqap-banks-arcu-dc")))
                .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue).readonly(true)
                .mustInput(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();

        // Built the same way as the same-bank item and shares its yes/no description lines, but it
        // controls cross-bank payroll.
        ARCU_DC_SALARY_OTHER_BANK = PropertyConfigItem.builder().key("SALARY_OTHER_BANK")
                .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_8", "ebg-aqap-banks-arcu-dc"))
                .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_17", "ebg-aqap-banks-arcu-dc"),
                        new MultiLangEnumBridge("1)是;", "BankBusinessConfig_15", "ebg-aqap-banks-arcu-dc"),
                        new MultiLangEnumBridge("2)否;", "BankBusinessConfig_16", "ebg-aqap-banks-arcu-dc")))
                .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue).readonly(true)
                .mustInput(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();

        // Plain strings are used because "500" needs no translation. Since "500" is the only
        // option, the default, and the item is read-only, each batch size stays at 500.
        ARCU_DC_SALARY_BATCH_SIZE = PropertyConfigItem.builder().key("SALARY_BATCH_SIZE")
                .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_10", "ebg-aqap-banks-arcu-dc"))
                .mlDesc(new MultiLangEnumBridge("代发接口每个批次支持的笔数。",
                        "BankBusinessConfig_11", "ebg-aqap-banks-arcu-dc"))
                .sourceNames(Lists.newArrayList("500"))
                .sourceValues(Lists.newArrayList("500"))
                .defaultValues(Lists.newArrayList("500"))
                .readonly(true)
                .mustInput(true)
                .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
                .build();
    }
}
