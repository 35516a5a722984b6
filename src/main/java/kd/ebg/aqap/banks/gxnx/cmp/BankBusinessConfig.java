/*
 * Declares this bank version's configurable properties and reads two of them per account. The
 * payroll agreement code and name items are marked per account, and the static getters read them
 * by account number. Four more items set the payroll interface options: the interface choice,
 * same-bank and cross-bank support, and batch size. getAllPropertyConfigItems returns the base
 * class's additional items with all six of these items appended.
 */
package kd.ebg.aqap.banks.gxnx.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * isAccNo(true) makes this value configurable per account, which is why getSalaryBusCode takes
     * an account number; the item's name and description share one resource key.
     */
    private static final PropertyConfigItem GXNX_CMP_SALARY_BUS_CODE = PropertyConfigItem.builder().key("GXNX_CMP_SALARY_BUS_CODE").name(ResManager.loadKDString("代发协议编号","BankBusinessConfig_0","ebg-aqap-banks-gxnx-cmp")).desc(ResManager.loadKDString("代发协议编号","BankBusinessConfig_0","ebg-aqap-banks-gxnx-cmp")).isAccNo(true).build();
    private static final PropertyConfigItem GXNX_CMP_SALARY_BUS_NAME = PropertyConfigItem.builder().key("GXNX_CMP_SALARY_BUS_NAME").name(ResManager.loadKDString("代发协议名称","BankBusinessConfig_1","ebg-aqap-banks-gxnx-cmp")).desc(ResManager.loadKDString("代发协议名称","BankBusinessConfig_1","ebg-aqap-banks-gxnx-cmp")).isAccNo(true).build();
    /**
     * The item is public, unlike the two per-account items. The source and default lists each hold
     * only CBE009, so that is the only interface that can be chosen, and mustInput(true) keeps the
     * field from being left empty.
     */
    public static final PropertyConfigItem GXNX_CMP_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口","BankBusinessConfig_2","ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:","BankBusinessConfig_3","ebg-aqap-banks-gxnx-cmp"),new MultiLangEnumBridge("1)代发(CBE009)","BankBusinessConfig_4","ebg-aqap-banks-gxnx-cmp")))
            .sourceNames(Lists.newArrayList( "CBE009"))
            .sourceValues(Lists.newArrayList( "CBE009"))
            .defaultValues(Lists.newArrayList( "CBE009"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * The option names and values come from lists inherited from BankPropertyConfig;
     * readonly(true) leaves the default from defaultTrue as the effective value.
     */
    public static final PropertyConfigItem GXNX_CMP_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资","BankBusinessConfig_5","ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:","BankBusinessConfig_6","ebg-aqap-banks-gxnx-cmp"),new MultiLangEnumBridge("1)是;","BankBusinessConfig_7","ebg-aqap-banks-gxnx-cmp"),new MultiLangEnumBridge("2)否;","BankBusinessConfig_8","ebg-aqap-banks-gxnx-cmp")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Built like the same-bank item but defaulting to defaultFalse; being read-only, that default
     * cannot be changed through this item.
     */
    public static final PropertyConfigItem GXNX_CMP_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资","BankBusinessConfig_9","ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:","BankBusinessConfig_10","ebg-aqap-banks-gxnx-cmp"),new MultiLangEnumBridge("1)是;","BankBusinessConfig_7","ebg-aqap-banks-gxnx-cmp"),new MultiLangEnumBridge("2)否;","BankBusinessConfig_8","ebg-aqap-banks-gxnx-cmp")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * The only option and the default are both "1000", and readonly(true) keeps it there, so the
     * batch size stays at that single value.
     */
    public static final PropertyConfigItem GXNX_CMP_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数","BankBusinessConfig_11","ebg-aqap-banks-gxnx-cmp"))
            .mlDesc(new MultiLangEnumBridge("代发接口每个批次支持的笔数。","BankBusinessConfig_12","ebg-aqap-banks-gxnx-cmp"))
            .sourceNames(Lists.newArrayList("1000"))
            .sourceValues(Lists.newArrayList("1000"))
            .defaultValues(Lists.newArrayList("1000"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * The account number serves as the object ID when reading the value, so each account returns
     * its own agreement code.
     */
    public static  String getSalaryBusCode(String accNo){
        return GXNX_CMP_SALARY_BUS_CODE.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Reads the per-account agreement name the same way getSalaryBusCode reads the code.
     */
    public static  String getSalaryBusName(String accNo){
        return GXNX_CMP_SALARY_BUS_NAME.getCurrentValueWithObjectID(accNo);
    }
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The two false arguments go to the base class method; the items declared here are then
        // appended after its result, so the list ends with code, name, interface choice,
        // same-bank, cross-bank and batch size, in that order.
        List<PropertyConfigItem> bankAddtionalPropertyConfigItems = getBankAddtionalPropertyConfigItems(false,false);
        bankAddtionalPropertyConfigItems.addAll(Lists.newArrayList(GXNX_CMP_SALARY_BUS_CODE,GXNX_CMP_SALARY_BUS_NAME,GXNX_CMP_SALARY_SELECT,GXNX_CMP_SALARY_SAME_BANK, GXNX_CMP_SALARY_OTHER_BANK,GXNX_CMP_SALARY_BATCH_SIZE));
        return bankAddtionalPropertyConfigItems;
    }

}
