/*
 * Defines this bank channel's configurable settings as static PropertyConfigItem objects built
 * with the builder: one payment flag, one free-text choice for the detail summary, and four
 * payroll items typed PAY_FOR_SALARY_PARAM. getAllPropertyConfigItems hands these items to the
 * framework by appending them to the list returned by getBankAddtionalPropertyConfigItems. Two
 * static accessors read the current value of an item, so callers need no instance. Because every
 * item is a static field, all instances of this class share the same item objects.
 */
package kd.ebg.aqap.banks.dlb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 外联平台--银行个性化配置类
 */
public class BankBusinessConfig extends BankPropertyConfig {

    public static final String KD_SPLIT = "@KD";

    /** kd-支付是否需要进行KD标记-开始 **/
    private static final PropertyConfigItem dlb_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("dlb_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_0","ebg-aqap-banks-dlb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):", "BankBusinessConfig_5","ebg-aqap-banks-dlb-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记，默认方式;", "BankBusinessConfig_6","ebg-aqap-banks-dlb-dc"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBusinessConfig_7","ebg-aqap-banks-dlb-dc")
                    )
            )
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();
    /** kd-支付是否需要进行KD标记-结束 **/

    /** 大连银行-交易明细摘要取值-开始 **/
    public static final PropertyConfigItem dlb_dc_detailExpChoose = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_4","ebg-aqap-banks-dlb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_4","ebg-aqap-banks-dlb-dc")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();
    /** 大连银行-交易明细摘要取值-结束 **/

    /** 大连银行-发工资-关联接口-开始 **/
    private static final PropertyConfigItem DLB_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_48","ebg-aqap-banks-dlb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_49","ebg-aqap-banks-dlb-dc"),
                    new MultiLangEnumBridge("1)416B300002;", "BankBusinessConfig_66","ebg-aqap-banks-dlb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("416B300002", "BankBusinessConfig_51","ebg-aqap-banks-dlb-dc")
            ))
            .sourceValues(Lists.newArrayList("416B300002"))
            .defaultValues(Lists.newArrayList("416B300002"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Read-only with default true, so same-bank payroll is always shown as supported. The option
     * lists use the true-first pair mlTrueFalseCN/trueFalseEN, while the payment flag above uses
     * the false-first pair.
     */
    private static final PropertyConfigItem DLB_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_52","ebg-aqap-banks-dlb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_53","ebg-aqap-banks-dlb-dc")
                    ,new MultiLangEnumBridge("1)是;", "BankBusinessConfig_67","ebg-aqap-banks-dlb-dc")
                    ,new MultiLangEnumBridge("2)否;", "BankBusinessConfig_68","ebg-aqap-banks-dlb-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Mirrors the same-bank item under key SALARY_OTHER_BANK: read-only, with default true, so
     * cross-bank payroll is shown as supported and cannot be switched off here.
     */
    private static final PropertyConfigItem DLB_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")

            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_56","ebg-aqap-banks-dlb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_57","ebg-aqap-banks-dlb-dc")
                    ,new MultiLangEnumBridge("1)是;", "BankBusinessConfig_67","ebg-aqap-banks-dlb-dc")
                    ,new MultiLangEnumBridge("2)否;", "BankBusinessConfig_68","ebg-aqap-banks-dlb-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * Fixed at 1000 per batch: the only source value and the default are both "1000", and the item
     * is read-only. Plain sourceNames are used instead of multilingual names because the option is
     * a number.
     */
    private static final PropertyConfigItem DLB_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_58","ebg-aqap-banks-dlb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_59","ebg-aqap-banks-dlb-dc")))
            .sourceNames(Lists.newArrayList("1000"))
            .sourceValues(Lists.newArrayList("1000"))
            .defaultValues(Lists.newArrayList("1000"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /** 大连银行-发工资-关联接口-结束 **/

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the list built by the base class and appends this bank's items after it, so
        // the base items come first in the result.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();

        /** kd-支付是否需要进行KD标记-开始 **/
        list.addAll(Lists.newArrayList(dlb_dc_isAddKDFlagToPay));/** kd-支付是否需要进行KD标记-结束 **/
        // This item has no type, source values or default, and takes clicked-in text. It is stored
        // under key detail_note_select, not under its field name.
        list.addAll(Lists.newArrayList(dlb_dc_detailExpChoose)); /** 交易明细摘要取值 **/

        // Adds the four payroll items in a fixed order: linked interface, same-bank support,
        // cross-bank support, batch size.
        list.addAll(Lists.newArrayList(DLB_SALARY_SELECT, DLB_SALARY_SAME_BANK, DLB_SALARY_OTHER_BANK, DLB_SALARY_BATCH_SIZE)); /** 大连银行-发工资-关联接口 **/

        return list;
    }


    /**
     * Reads the current value of key dlb_dc_isAddKDFlagToPay as a boolean. The item defaults to
     * defaultFalse, so the result is false until someone chooses "yes".
     */
    public static boolean isAddKDFlagToPay() {
        return dlb_dc_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    /**
     * Returns the raw current text of key detail_note_select with no conversion or check.
     */
    public static String detailExpChoose() {
        return dlb_dc_detailExpChoose.getCurrentValue();
    }

}
