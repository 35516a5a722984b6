/*
 * Declares the bank-specific configuration items for the CMB_OPA bank version and offers static
 * getters that read their stored values back. Each item is built once as a static
 * PropertyConfigItem, and getAllPropertyConfigItems appends most of them to the superclass's
 * additional items so they can be listed and edited. Items built with isAccNo(true) keep one value
 * per account and are read through getCurrentValueWithObjectID(accNo); the rest keep one value and
 * are read through getCurrentValue(). The boolean getters compare the stored string without regard
 * to case, so a null value reads as false.
 */
package kd.ebg.aqap.banks.cmb.opa;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * Option lists such as mlOffOnCN, offOnEN, trueFalseEN, defaultTrue and the CLOUD_TYPE_KEY_* names
 * are not declared in this class; they come from BankPropertyConfig or its supertypes.
 */
public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * Default for the cloud_type item, fixed once at class load: a system property ebg.server.type
     * of exactly "private" gives "NORMAL", and any other value gives "SAAS", including an absent
     * property, since "private".equals(null) is false. It must stay above cloud_type, because
     * static fields initialise in textual order and a later declaration would pass null into
     * defaultValues.
     */
    static String cloudType = "private".equals(System.getProperty("ebg.server.type")) ? "NORMAL" : "SAAS";
    /**
     * Per-account mode number for single payments through N02030, read by getN02030Busmod. No
     * defaultValues are given, so nothing is preset for an account until one is entered.
     */
    private static final PropertyConfigItem cmb_cmp_N02030_busmod = PropertyConfigItem.builder().key("cmb_cmp_N02030_busmod").mlName(new MultiLangEnumBridge("单笔支付业务模式编号", "BankBusinessConfig_0", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("单笔支付经办BB1PAYOP[N02030]业务模式编号，用于对公支付", "BankBusinessConfig_1", "ebg-aqap-banks-cmb-opa")})).isAccNo(true).build();
    private static final PropertyConfigItem cmb_cmp_NTAGCSAL_busmod = PropertyConfigItem.builder().key("cmb_cmp_NTAGCSAL_busmod").mlName(new MultiLangEnumBridge("代发工资业务模式编号", "BankBusinessConfig_2", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("代发工资经办NTAGCSAL业务模式编号，用于代发工资", "BankBusinessConfig_3", "ebg-aqap-banks-cmb-opa")})).isAccNo(true).build();
    /**
     * Per the description text, this mode number is paired with the code chosen in CMB_CMP_PAY_USE
     * to tell salary from other payroll payments made to individuals.
     */
    private static final PropertyConfigItem cmb_cmp_NTAGCAPY_busmod = PropertyConfigItem.builder().key("cmb_cmp_NTAGCAPY_busmod").mlName(new MultiLangEnumBridge("代发其他业务模式编号", "BankBusinessConfig_4", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("代发其他经办NTAGCAPY业务模式编号，结合交易代码编号确认代发工资或代发其他（对私交易）", "BankBusinessConfig_5", "ebg-aqap-banks-cmb-opa")})).isAccNo(true).build();
    private static final PropertyConfigItem cmb_cmp_NTOPRLKP_busmod = PropertyConfigItem.builder().key("cmb_cmp_NTOPRLKP_busmod").mlName(new MultiLangEnumBridge("企银支付联动支付经办NTOPRLKP'业务模式编号'", "BankBusinessConfig_6", "ebg-aqap-banks-cmb-opa")).isAccNo(true).build();
    /**
     * The two wealth-product items (buy and redeem) carry only a name, with no description or
     * default.
     */
    private static final PropertyConfigItem ntqdbopr_busmod = PropertyConfigItem.builder().key("ntqdbopr_busmod").mlName(new MultiLangEnumBridge("购买理财业务模式编号", "BankBusinessConfig_7", "ebg-aqap-banks-cmb-opa")).isAccNo(true).build();
    private static final PropertyConfigItem ntqdsopr_busmod = PropertyConfigItem.builder().key("ntqdsopr_busmod").mlName(new MultiLangEnumBridge("赎回理财业务模式编号", "BankBusinessConfig_8", "ebg-aqap-banks-cmb-opa")).isAccNo(true).build();
    /**
     * This item and the next two preset "00001" as their per-account default, unlike the payment
     * mode numbers above, which have none.
     */
    private static final PropertyConfigItem cmb_opa_CurAndFixed_busmod = PropertyConfigItem.builder().key("cmb_opa_CurAndFixed_busmod").mlName(new MultiLangEnumBridge("定活互转业务模式编号", "BankBusinessConfig_9", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("定期与活期存款互转业务的业务模式编号", "BankBusinessConfig_10", "ebg-aqap-banks-cmb-opa")})).defaultValues(Lists.newArrayList(new String[]{"00001"})).isAccNo(true).build();
    private static final PropertyConfigItem cmb_opa_CurAndNotii_busmod = PropertyConfigItem.builder().key("cmb_opa_CurAndNotii_busmod").mlName(new MultiLangEnumBridge("通知存款业务模式编号", "BankBusinessConfig_11", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("通知与活期存款互转业务的业务模式编号", "BankBusinessConfig_12", "ebg-aqap-banks-cmb-opa")})).defaultValues(Lists.newArrayList(new String[]{"00001"})).isAccNo(true).build();
    /**
     * The same resource key BankBusinessConfig_104 supplies both the name and the description, so
     * both show the same text.
     */
    private static final PropertyConfigItem balance_reconciliation_busmod = PropertyConfigItem.builder().key("balance_reconciliation_busmod").mlName(new MultiLangEnumBridge("余额对账业务模式编号", "BankBusinessConfig_104", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("余额对账业务模式编号", "BankBusinessConfig_104", "ebg-aqap-banks-cmb-opa")})).defaultValues(Lists.newArrayList(new String[]{"00001"})).isAccNo(true).build();
    /**
     * Public so other code can reach it directly. Each account must pick one of six codes; the
     * index-matched mlSourceNames give their labels, for example "BYSA" is shown as salary. "BYBK"
     * is the preset. getPayType returns the raw code.
     */
    public static final PropertyConfigItem CMB_CMP_PAY_USE = PropertyConfigItem.builder().key("CMB_CMP_PAY_USE").mlName(new MultiLangEnumBridge("代发其他NTAGCAPY交易代码编号", "BankBusinessConfig_13", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("与银行签订的代发协议类型", "BankBusinessConfig_14", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("BYSA代发工资", "BankBusinessConfig_15", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("BYBK代发其他", "BankBusinessConfig_16", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("BYFN代发奖金", "BankBusinessConfig_17", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("BYTF代发报销款", "BankBusinessConfig_18", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("BYWF代发福利费", "BankBusinessConfig_19", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("BYXF代发差旅费", "BankBusinessConfig_20", "ebg-aqap-banks-cmb-opa")})).sourceValues(Lists.newArrayList(new String[]{"BYSA", "BYBK", "BYFN", "BYTF", "BYWF", "BYXF"})).defaultValues(Lists.newArrayList(new String[]{"BYBK"})).isAccNo(true).mustInput(true).build();
    /**
     * Off/on switch grouped under PAY_BIZ_PARAM and preset to off. By its description, on sends
     * private payments through BB1PAYOP and off sends them through NTAGCAPY.
     * isOpenIndividualToCompany reports true only for the value "on".
     */
    private static final PropertyConfigItem individual_to_company = PropertyConfigItem.builder().key("individual_to_company").mlName(new MultiLangEnumBridge("对私付款转对公", "BankBusinessConfig_21", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("对私付款转对公:", "BankBusinessConfig_56", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("1)开启 ：对私付款，使用接口BB1PAYOP", "BankBusinessConfig_57", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("2)关闭 ：对私付款，使用代发其他接口NTAGCAPY，默认方式", "BankBusinessConfig_58", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(mlOffOnCN).sourceValues(offOnEN).defaultValues(defaultOff).mustInput(true).type(BankPropertyConfigType.PAY_BIZ_PARAM.getName()).build();
    /**
     * Stores the strings "true" and "false" rather than a boolean; isNeedChecked turns them into a
     * boolean, and "false" is preset.
     */
    private static final PropertyConfigItem cmb_cmp_isChecked = PropertyConfigItem.builder().key("cmb_cmp_isChecked").mlName(new MultiLangEnumBridge("代发是否需要网银授权", "BankBusinessConfig_25", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("代发是否需要网银授权:", "BankBusinessConfig_59", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("1)是 ：代发其他NTAGCAPY(对私付款)和代发工资(NTAGCSAL)需要在网银端进行授权支付", "BankBusinessConfig_60", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("2)否 ：代发不需要网银授权，默认方式", "BankBusinessConfig_61", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("是", "BankBusinessConfig_29", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("否", "BankBusinessConfig_30", "ebg-aqap-banks-cmb-opa")})).sourceValues(Lists.newArrayList(new String[]{"true", "false"})).defaultValues(Lists.newArrayList(new String[]{"false"})).mustInput(true).type(BankPropertyConfigType.PAY_BIZ_PARAM.getName()).build();
    /**
     * The stored key is "salary_fail_search_msg", not the field name, so lookups and saved data
     * use that key.
     */
    private static final PropertyConfigItem salaryFailSearchMsg = PropertyConfigItem.builder().key("salary_fail_search_msg").mlName(new MultiLangEnumBridge("代发整批失败是否获取失败信息", "BankBusinessConfig_31", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("代发整批失败是否获取失败信息:", "BankBusinessConfig_62", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("1)是 ：代发整批失败，需要通过交易明细信息NTAGDINF查询失败信息", "BankBusinessConfig_63", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("2)否 ：代发整批失败，不返回失败信息，默认方式", "BankBusinessConfig_64", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("是", "BankBusinessConfig_29", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("否", "BankBusinessConfig_30", "ebg-aqap-banks-cmb-opa")})).sourceValues(Lists.newArrayList(new String[]{"true", "false"})).defaultValues(Lists.newArrayList(new String[]{"false"})).type(BankPropertyConfigType.PAY_BIZ_PARAM.getName()).mustInput(true).build();
    /**
     * One value for the whole setup, not per account, so it is read with getCurrentValue. The
     * three stored values "SAAS", "NORMAL" and "PRE" pair by index with the three inherited
     * labels. The preset comes from cloudType.
     */
    private static final PropertyConfigItem cloud_type = PropertyConfigItem.builder().key("CLOUD_TYPE").mlName(new MultiLangEnumBridge("招商云直联模式", "BankBusinessConfig_35", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("以客户在银行开通的模式为准，标准模式云直联仅支持无前置机版本", "BankBusinessConfig_36", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{CLOUD_TYPE_KEY_S, CLOUD_TYPE_KEY_N, CLOUD_TYPE_KEY_Y})).sourceValues(Lists.newArrayList(new String[]{"SAAS", "NORMAL", "PRE"})).defaultValues(Lists.newArrayList(new String[]{cloudType})).mustInput(true).build();
    /**
     * Public, per-account switch using the inherited false/true lists with defaultFalse. isParent
     * hands back the stored string unchanged, so callers do their own comparison.
     */
    public static final PropertyConfigItem CMB_CMP_UP_ACCOUNT = PropertyConfigItem.builder().key("CMB_CMP_UP_ACCOUNT").mlName(new MultiLangEnumBridge("是否为现金池母账户", "BankBusinessConfig_39", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("是否为现金池母账户(用于识别交易明细银行自动产生的上划下拨)", "BankBusinessConfig_43", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(mlFalseTrueCN).sourceValues(falseTrueEN).defaultValues(defaultFalse).isAccNo(true).mustInput(true).build();
    /**
     * This item and the salary items after it are grouped under PAY_FOR_SALARY_PARAM. Only
     * "NTAGCSAL" is offered, and it is also the default.
     */
    private static final PropertyConfigItem CMB_CMP_SALARY_SELECT = PropertyConfigItem.builder().key("SALARY_SELECT").mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_37", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_38", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("1)代发工资经办(NTAGCSAL);", "BankBusinessConfig_65", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("代发工资经办(NTAGCSAL)", "BankBusinessConfig_40", "ebg-aqap-banks-cmb-opa")})).sourceValues(Lists.newArrayList(new String[]{"NTAGCSAL"})).defaultValues(Lists.newArrayList(new String[]{"NTAGCSAL"})).mustInput(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Read-only and preset to the inherited true value, as is the cross-bank item below, so users
     * see the setting but cannot change it.
     */
    private static final PropertyConfigItem CMB_CMP_SALARY_SAME_BANK = PropertyConfigItem.builder().key("SALARY_SAME_BANK").mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_41", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_42", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("1)是;", "BankBusinessConfig_66", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("2)否;", "BankBusinessConfig_67", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    private static final PropertyConfigItem CMB_CMP_SALARY_OTHER_BANK = PropertyConfigItem.builder().key("SALARY_OTHER_BANK").mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_45", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_46", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("1)是;", "BankBusinessConfig_66", "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("2)否;", "BankBusinessConfig_67", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Read-only batch size: the one option, its label and its default are all the plain string
     * "1000". Plain sourceNames are used here instead of multilingual labels.
     */
    private static final PropertyConfigItem CMB_CMP_SALARY_BATCH_SIZE = PropertyConfigItem.builder().key("SALARY_BATCH_SIZE").mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_47", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_48", "ebg-aqap-banks-cmb-opa")})).sourceNames(Lists.newArrayList(new String[]{"1000"})).sourceValues(Lists.newArrayList(new String[]{"1000"})).defaultValues(Lists.newArrayList(new String[]{"1000"})).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * This item and the next offer only the placeholder value "tobeAdd", labelled by resource
     * BankBusinessConfig_51, and both are read-only.
     */
    private static final PropertyConfigItem CMB_CMP_SALARY_DETAIL = PropertyConfigItem.builder().key("SALARY_DETAIL").mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细", "BankBusinessConfig_49", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_50", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("待补充", "BankBusinessConfig_51", "ebg-aqap-banks-cmb-opa")})).sourceValues(Lists.newArrayList(new String[]{"tobeAdd"})).defaultValues(Lists.newArrayList(new String[]{"tobeAdd"})).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    private static final PropertyConfigItem CMB_CMP_SALARY_DETAIL_BANK = PropertyConfigItem.builder().key("SALARY_DETAIL_BANK").mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细", "BankBusinessConfig_52", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_53", "ebg-aqap-banks-cmb-opa")})).mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("待补充", "BankBusinessConfig_51", "ebg-aqap-banks-cmb-opa")})).sourceValues(Lists.newArrayList(new String[]{"tobeAdd"})).defaultValues(Lists.newArrayList(new String[]{"tobeAdd"})).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    /**
     * Stored under the key "detail_note_select" and entered through a CLICK_TEXT input, so it has
     * no option list and no default.
     */
    private static final PropertyConfigItem CMB_OPA_SUMMARY_FORMART = PropertyConfigItem.builder().key("detail_note_select").mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_54", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_54", "ebg-aqap-banks-cmb-opa")})).inputType(ConfigInputType.CLICK_TEXT.getInputType()).build();
    /**
     * Per-account mode number for electronic bills; by its description it covers issuing,
     * discounting, endorsement, face-value queries and payment prompts.
     */
    private static final PropertyConfigItem cmb_opa_S4001_busmod = PropertyConfigItem.builder().key("cmb_opa_S4001_busmod").mlName(new MultiLangEnumBridge("电票业务模式编号", "BankBusinessConfig_76", "ebg-aqap-banks-cmb-opa")).mlDesc(Lists.newArrayList(new MultiLangEnumBridge[]{new MultiLangEnumBridge("电票业务模式编号，用于出票，贴现，背书，票面信息查询，提示付款", "BankBusinessConfig_103", "ebg-aqap-banks-cmb-opa")})).isAccNo(true).build();

    /**
     * Returns the same localised text as getConfigName, from resource key BankBusinessConfig_55.
     */
    public String getConfigDesc() {
        return ResManager.loadKDString("招行直联版配置类", "BankBusinessConfig_55", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    /**
     * Fixed ID that ties these items to the CMB_OPA bank version.
     */
    public String getBankVersionID() {
        return "CMB_OPA";
    }

    /**
     * Builds the full item list for this bank version.
     */
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the superclass's additional items and appends to that returned list in
        // place.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true);
        // Appends 21 of the items declared above, in this order. Only items placed here are
        // returned by this method.
        list.addAll(Lists.newArrayList(new PropertyConfigItem[]{cmb_cmp_N02030_busmod, cmb_cmp_NTAGCSAL_busmod, cmb_cmp_NTAGCAPY_busmod, cmb_cmp_NTOPRLKP_busmod, ntqdbopr_busmod, ntqdsopr_busmod, individual_to_company, cmb_cmp_isChecked, salaryFailSearchMsg, CMB_CMP_PAY_USE, cloud_type, CMB_CMP_SALARY_SELECT, CMB_CMP_SALARY_SAME_BANK, CMB_CMP_SALARY_OTHER_BANK, CMB_CMP_SALARY_BATCH_SIZE, cmb_opa_CurAndFixed_busmod, cmb_opa_CurAndNotii_busmod, balance_reconciliation_busmod, CMB_OPA_SUMMARY_FORMART, CMB_CMP_UP_ACCOUNT, cmb_opa_S4001_busmod}));
        return list;
    }

    public String getConfigName() {
        return ResManager.loadKDString("招行直联版配置类", "BankBusinessConfig_55", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }

    /**
     * Looks up the value stored for this account number; the same pattern serves every per-account
     * getter below.
     */
    public static String getN02030Busmod(String accNo) {
        return cmb_cmp_N02030_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the raw mode string. The two checks below compare it without regard to case, so
     * "saas" counts as SaaS, and a value of "NORMAL" makes both return false.
     */
    public static String getCloudType() {
        return cloud_type.getCurrentValue();
    }

    public static boolean isSaasCloud() {
        return "SAAS".equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    public static boolean isPreCloud() {
        return "PRE".equalsIgnoreCase(cloud_type.getCurrentValue());
    }

    /**
     * Returns the NTAGCAPY mode number for the account; callers pair it with getPayType to pick
     * the payment kind.
     */
    public static String getcmb_cmp_NTAGCAPY_busmodBusmod(String accNo) {
        return cmb_cmp_NTAGCAPY_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getNTAGCSALBusmod(String accNo) {
        return cmb_cmp_NTAGCSAL_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getcmb_cmp_NTOPRLKP_busmodBusmod(String accNo) {
        return cmb_cmp_NTOPRLKP_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getNtqdboprBusmod(String accNo) {
        return ntqdbopr_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getNtqdsoprBusmod(String accNo) {
        return ntqdsopr_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getCurAndFixedBusMod(String accNo) {
        return cmb_opa_CurAndFixed_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getCurAndNotiiBusMod(String accNo) {
        return cmb_opa_CurAndNotii_busmod.getCurrentValueWithObjectID(accNo);
    }

    public static String getBalanceReconciliationBusMod(String accNo) {
        return balance_reconciliation_busmod.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Returns the code chosen for the account, for example "BYBK" when the preset is kept.
     */
    public static String getPayType(String accNo) {
        return CMB_CMP_PAY_USE.getCurrentValueWithObjectID(accNo);
    }

    /**
     * True only when the stored value is "on" in any letter case; "off", null or any other value
     * gives false.
     */
    public static boolean isOpenIndividualToCompany() throws EBServiceException {
        return "on".equalsIgnoreCase(individual_to_company.getCurrentValue());
    }

    /**
     * Turns the stored "true"/"false" string into a boolean; anything other than "true" in any
     * case, including null, gives false. isSalaryFailSearchMsg works the same way.
     */
    public static boolean isNeedChecked() throws EBServiceException {
        return "true".equalsIgnoreCase(cmb_cmp_isChecked.getCurrentValue());
    }

    public static boolean isSalaryFailSearchMsg() throws EBServiceException {
        return "true".equalsIgnoreCase(salaryFailSearchMsg.getCurrentValue());
    }

    /**
     * Despite the "is" prefix, returns the stored string for the account rather than a boolean.
     */
    public static String isParent(String accNo) {
        return CMB_CMP_UP_ACCOUNT.getCurrentValueWithObjectID(accNo);
    }
}
