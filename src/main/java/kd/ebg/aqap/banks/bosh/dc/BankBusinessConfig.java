/*
 * Defines the configurable parameters for the BOSH_DC bank version and reads back their current
 * values. Each parameter is a static PropertyConfigItem built once, at class load, with its key,
 * multilingual label and description, allowed values, defaults and category.
 * getAllPropertyConfigItems hands the inherited framework a list of these items. The static
 * accessors read the current value held by the same item objects. Boolean switches are read either
 * through getCurrentValueAsBoolean or by parsing the raw string with Boolean.parseBoolean.
 */
package kd.ebg.aqap.banks.bosh.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 上海银行定制参数,目前适用于各个账户
 **/

public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Chooses whether signature verification wraps the signed content in CDATA. It defaults to
     * true, and its description tells users to switch it off when verification fails. Its value is
     * checked by trueFalseChecker, and isSignHasCDATA reads it.
     */
    private static final PropertyConfigItem BOSH_DC_IS_SIGN_CDATA = PropertyConfigItem.builder()
            //名称
            .key("BOSH_DC_IS_SIGN_CDATA")
            .mlName(new MultiLangEnumBridge("验签内容是否包含特殊字符", "BankBusinessConfig_0", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否包含特殊字符:", "BankBusinessConfig_37", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("1)包含特殊字符，验签时候将使用CDATA包含验签内容，这有时会导致验签失败.默认方式;", "BankBusinessConfig_38", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("2)不包含特殊字符，验签的时候使用正常的xml博文.", "BankBusinessConfig_39", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("默认是包含特殊字符的，如果验签失败，尝试修改这个配置", "BankBusinessConfig_4", "ebg-aqap-banks-bosh-dc")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            //类型
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .checkers(Lists.newArrayList(trueFalseChecker))
            .build();


    /**
     * Switches payouts to the cross-bank salary interface (business type 012, file upload) instead
     * of the separate same-bank and cross-bank transfer operations named in the description. It
     * defaults to false, is checked by trueFalseChecker and is read by isOpenSalary.
     */
    private static final PropertyConfigItem BOSH_DC_SALARY_PAY = PropertyConfigItem.builder()
            //名称
            .key("BOSH_DC_SALARY_PAY")
            .mlName(new MultiLangEnumBridge("是否启用跨行代发接口", "BankBusinessConfig_5", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否启用跨行代发接口:", "BankBusinessConfig_40", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("1)是：启用跨行代发接口（业务类型012，文件上传形式）", "BankBusinessConfig_41", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("2)否：还是使用之前的接口(同行[transferInnerBank1_1Op]，跨行[transferCrossBank1_1Op])." +
                            "默认方式", "BankBusinessConfig_8", "ebg-aqap-banks-bosh-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            //类型
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .checkers(Lists.newArrayList(trueFalseChecker))
            .build();

    /**
     * Customer number for salary payouts. isAccNo marks it as a value kept per account, which is
     * why getCustomerNo looks it up by account number. No allowed values, default, type or checker
     * are set here. Its description says it must not be empty for salary business.
     */
    private static final PropertyConfigItem BOSH_DC_CUSTOMER_NO = PropertyConfigItem.builder()
            //名称
            .key("BOSH_DC_CUSTOMER_NO")
            .mlName(new MultiLangEnumBridge("上海银行跨行代发客户号", "BankBusinessConfig_9", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("上海银行跨行代发客户号，在做代发业务时候不能为空。", "BankBusinessConfig_10", "ebg-aqap-banks-bosh-dc")
            ))
            .isAccNo(true)
            .build();

    /**
     * Its key, SALARY_SELECT, carries no BOSH_DC prefix, unlike the field name. It offers exactly
     * one mandatory choice, payment.salary, which is also the default.
     */
    private static final PropertyConfigItem BOSH_DC_SALARY_SELECT = PropertyConfigItem.builder()
            //名称
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_11", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_12", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("1)工资接口(payment.salary);", "BankBusinessConfig_42", "ebg-aqap-banks-bosh-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("工资接口(payment.salary)", "BankBusinessConfig_14", "ebg-aqap-banks-bosh-dc")))
            .sourceValues(Lists.newArrayList("payment.salary"))
            .defaultValues(Lists.newArrayList("payment.salary"))

            //配置项是否为必填项
            .mustInput(true)
            //类型
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only, so the value stays at its default, false. With false, same-city cross-bank
     * payments go through transferSameCity1_1Op rather than transferDiffCity1_1Op, as the
     * description states. isSameCityToDiff reads it.
     */
    private static final PropertyConfigItem BOSH_DC_ISSAMECITYTODIFF = PropertyConfigItem.builder()
            .key("BOSH_DC_ISSAMECITYTODIFF")
            .mlName(new MultiLangEnumBridge("跨行同城非上海走跨行异地接口", "BankBusinessConfig_15", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("跨行同城非上海走跨行异地接口:", "BankBusinessConfig_43", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("1)是：跨行异地接口(transferDiffCity1_1Op);", "BankBusinessConfig_44", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("2)否：跨行同城非上海接口(transferSameCity1_1Op)，默认方式", "BankBusinessConfig_45", "ebg-aqap-banks-bosh-dc")
            ))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            //配置项是否只读
            .readonly(true)
            //类型
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * Read-only switch with default false. It decides whether the summary text is copied into the
     * purpose field, and isDescToUse reads it.
     */
    private static final PropertyConfigItem BOSH_DC_DESCTOUSE = PropertyConfigItem.builder()
            //名称
            .key("BOSH_DC_DESCTOUSE")
            .mlName(new MultiLangEnumBridge("是否将摘要赋值给用途字段", "BankBusinessConfig_19", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否将摘要赋值给用途字段:", "BankBusinessConfig_46", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("1)是，将摘要内容赋值给用途字段." , "BankBusinessConfig_47", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("2)否，用途字段内容不做修改.默认方式;", "BankBusinessConfig_48", "ebg-aqap-banks-bosh-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            //配置项是否只读
            .readonly(true)
            //类型
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * Read-only batch size whose only allowed value and default are both 1000. It uses plain
     * sourceNames rather than multilingual ones, since the label is just the number.
     */
    private static final PropertyConfigItem BOSH_DC_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            //名称
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_23", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_24", "ebg-aqap-banks-bosh-dc")
            ))
            .sourceNames(Lists.newArrayList("1000"))
            .sourceValues(Lists.newArrayList("1000"))
            .defaultValues(Lists.newArrayList("1000"))
            //配置项是否只读
            .readonly(true)
            //类型
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Read-only salary option whose sole allowed and default value is tobeAdd. The next item has
     * the same layout and reuses the same label key, BankBusinessConfig_27.
     */
    private static final PropertyConfigItem BOSH_DC_SALARY_DETAIL = PropertyConfigItem.builder()
            //名称
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细", "BankBusinessConfig_25", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_26", "ebg-aqap-banks-bosh-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_27", "ebg-aqap-banks-bosh-dc")))
            .sourceValues(Lists.newArrayList("tobeAdd"))
            .defaultValues(Lists.newArrayList("tobeAdd"))
            //配置项是否只读
            .readonly(true)
            //类型
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    private static final PropertyConfigItem BOSH_DC_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            //名称
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细", "BankBusinessConfig_28", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_29", "ebg-aqap-banks-bosh-dc")
            ))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_27", "ebg-aqap-banks-bosh-dc")))
            .sourceValues(Lists.newArrayList("tobeAdd"))
            .defaultValues(Lists.newArrayList("tobeAdd"))
            //配置项是否只读
            .readonly(true)
            //类型
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * Unlike the other switches, this one is categorised as COMMON_PARAM rather than
     * PAY_BIZ_PARAM, and it is marked mandatory with default false. When true, a KD mark is put
     * into the summary so that payments started from this system can be told apart.
     * isAddKDFlagToPay reads it.
     */
    private static final PropertyConfigItem BOSH_DC_ISADDKDFLAGTOPAY = PropertyConfigItem.builder()
            //名称
            .key("BOSH_DC_ISADDKDFLAGTOPAY")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_30", "ebg-aqap-banks-bosh-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起):", "BankBusinessConfig_49", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记，默认方式;", "BankBusinessConfig_50", "ebg-aqap-banks-bosh-dc"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBusinessConfig_51", "ebg-aqap-banks-bosh-dc")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            //类型
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            //配置项是否为必填项
            .mustInput(true)
            .build();

    /**
     * The same resource key, BankBusinessConfig_34, serves as both name and description. It uses
     * the CLICK_TEXT input type, and no value list, default or type are set.
     */
    private static final PropertyConfigItem BOSH_DC_DetailDesc = PropertyConfigItem.builder().key("detail_note_select")
            //名称
            .mlName(new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_34", "ebg-aqap-banks-bosh-dc"))
            //描述
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_34", "ebg-aqap-banks-bosh-dc")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();

    /**
     * Returns the fixed identifier BOSH_DC for the bank version that this configuration describes.
     */
    @Override
    public String getBankVersionID() {
        return "BOSH_DC";
    }

    /**
     * Starts from the list returned by getBankAddtionalPropertyConfigItems, appends nine of this
     * class's items, and then passes the list to specialAccNoTypeMl. That call receives labels for
     * the normal and virtual cash pool account kinds, with the values normal and vcp in the same
     * order.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> bankProp = getBankAddtionalPropertyConfigItems();

        // The items appear in the result in the order written here, after the inherited ones.
        bankProp.addAll(Lists.newArrayList(BOSH_DC_CUSTOMER_NO
              ,BOSH_DC_IS_SIGN_CDATA
              ,BOSH_DC_SALARY_PAY 
              ,BOSH_DC_SALARY_SELECT
              ,BOSH_DC_ISSAMECITYTODIFF
              ,BOSH_DC_DESCTOUSE
              ,BOSH_DC_SALARY_BATCH_SIZE
              ,BOSH_DC_ISADDKDFLAGTOPAY
              ,BOSH_DC_DetailDesc
        ));

        specialAccNoTypeMl(bankProp,
                Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_35", "ebg-aqap-banks-bosh-dc"),
                        new MultiLangEnumBridge("虚拟现金池", "BankBusinessConfig_36", "ebg-aqap-banks-bosh-dc")),
                Lists.newArrayList("normal", "vcp"));

        return bankProp;
    }


    /**
     * Reads the KD mark switch through getCurrentValueAsBoolean; its default is false.
     */
    public static boolean isAddKDFlagToPay(){

        return BOSH_DC_ISADDKDFLAGTOPAY.getCurrentValueAsBoolean();
    }
    
    /**
     * Looks up the customer number stored for the given account, passing the account number as the
     * object id. This is why the item is flagged with isAccNo.
     */
    public static String getCustomerNo(String accNo) {
        return BOSH_DC_CUSTOMER_NO.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Boolean.parseBoolean returns true only for the text true, in any letter case. Null, blank or
     * any other stored text therefore reads as false, which matches the default.
     */
    public static boolean isSameCityToDiff() {
        return Boolean.parseBoolean(BOSH_DC_ISSAMECITYTODIFF.getCurrentValue());
    }

    /**
     * Same parsing as isSameCityToDiff: only a stored true, ignoring case, turns on copying the
     * summary into the purpose field.
     */
    public static boolean isDescToUse() {
        return Boolean.parseBoolean(BOSH_DC_DESCTOUSE.getCurrentValue());
    }

    /**
     * Uses getCurrentValueAsBoolean, unlike the parseBoolean accessors. The item's default is
     * true, so CDATA wrapping applies unless it is changed.
     */
    public static boolean isSignHasCDATA() {
        return BOSH_DC_IS_SIGN_CDATA.getCurrentValueAsBoolean();
    }

    /**
     * Parses the stored string, so any value other than true (ignoring case), including null,
     * keeps the older same-bank and cross-bank transfer operations in use.
     */
    public static boolean isOpenSalary() {
        return Boolean.parseBoolean(BOSH_DC_SALARY_PAY.getCurrentValue());
    }
}
