/*
 * Declares the configurable parameters of the CCB_DC bank version and reads back their current
 * settings. Each parameter is a static PropertyConfigItem built once when the class loads.
 * getAllPropertyConfigItems appends most of them, plus an account-type choice, to the inherited
 * additional items and returns that list. The static getters read stored settings in two ways.
 * Global switches become booleans by comparing against their source values. Items flagged isAccNo
 * are read with an account number passed as the object ID.
 */
package kd.ebg.aqap.banks.ccb.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankAcntPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * The items are static, so every instance hands the same PropertyConfigItem objects to its
 * callers, and the static getters need no instance; static fields initialise in textual order
 * before any method here can run.
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Returns a constant literal, so every instance reports the same version ID whatever its items
     * are set to.
     */
    public String getBankVersionID() {
        return "CCB_DC";
    }

    /**
     * Builds the list in three appends: inherited additional items first, then this version's
     * items in the order written below, then the account-type choice added by specialAccNoTypeMl.
     */
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The list returned here is extended in place by addAll, so it must be modifiable; an
        // immutable list would make addAll throw UnsupportedOperationException.
        List<PropertyConfigItem> items = getBankAddtionalPropertyConfigItems();
        // Keys are not always field names. The salary items register as SALARY_SELECT,
        // SALARY_SAME_BANK, SALARY_OTHER_BANK and SALARY_BATCH_SIZE, and ccb_dc_detail_choose
        // registers as detail_note_select, so key lookups must use those strings. The salary items
        // carry the PAY_FOR_SALARY_PARAM type. SALARY_SELECT takes its only value from
        // ResManager.loadKDString at class initialisation, so that value is the returned text, not
        // a fixed code. SALARY_BATCH_SIZE offers and defaults to the single value 1 and is
        // read-only.
        items.addAll(Lists.newArrayList(ccb_dc_isIndividualToCompany,
                ccb_dc_isBatchIndividualPay,
                ccb_dc_needPaymentConfirm,
                ccb_dc_needAcntValidate,
                ccb_dc_isAddKDFlagToPay,
                ccb_dc_IncomeBillCode,
                ccb_dc_IncomeUseofCode,
                ccb_dc_InnerSalaryBillCode,
                ccb_dc_OutterSalaryBillCode,
                ccb_dc_SalaryUseofCode,
                ccb_dc_BatchPayFileType,
                ccb_dc_TemplateType,
                ccb_dc_isShowLinkDetail,
                ccb_dc_MainAccount,
                ccb_dc_SALARY_SELECT,
                ccb_dc_SALARY_SAME_BANK,
                ccb_dc_SALARY_OTHER_BANK,
                ccb_dc_SALARY_BATCH_SIZE,
                ccb_dc_detail_choose
        ));
        // Labels and stored values go in as parallel lists, so index i of one pairs with index i
        // of the other: the second label pairs with caizi, the value isCaiZiAcnt tests for.
        // Adding, removing or reordering a type means changing both lists together and keeping
        // their lengths equal, or labels will attach to the wrong values.
        specialAccNoTypeMl(items, Lists.newArrayList(new MultiLangEnumBridge("普通类", "BankBusinessConfig_0", "ebg-aqap-banks-ccb-dc"),
                        new MultiLangEnumBridge("财资类", "BankBusinessConfig_1", "ebg-aqap-banks-ccb-dc"),
                        new MultiLangEnumBridge("定期户", "BankBusinessConfig_2", "ebg-aqap-banks-ccb-dc")),
                Lists.newArrayList("normal", "caizi", "fixed"));
        return items;
    }

    //对私是否转对公接口付款
    private static final PropertyConfigItem ccb_dc_isIndividualToCompany = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("对私转对公接口付款", "BankBusinessConfig_3", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_isIndividualToCompany")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否采用对私(6W1303)转对公接口(6W8010)付款方式:", "BankBusinessConfig_4", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("1)是：对私转为对公付款(即对私付款将走对公接口进行付款)", "BankBusinessConfig_5", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("2)否：对私不转对公付款，默认方式", "BankBusinessConfig_6", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_7", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_8", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(Boolean.TRUE)
            .build();

    //对私付款是否采用批量代发
    private static final PropertyConfigItem ccb_dc_isBatchIndividualPay = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("对私批量代发", "BankBusinessConfig_9", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_isBatchIndividualPay")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("对私付款(6W1303)是否采用批量代发(6W1301)方式:", "BankBusinessConfig_10", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("1)是：批量代发(即对私付款将走批量代发接口)", "BankBusinessConfig_11", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("2)否：不批量代发，默认采用", "BankBusinessConfig_12", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_7", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_8", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(Boolean.TRUE)
            .build();

    //付款是否需要网银审批
    private static final PropertyConfigItem ccb_dc_needPaymentConfirm = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("付款是否需要网银审批", "BankBusinessConfig_13", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_needPaymentConfirm")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款是否需要网银审批:", "BankBusinessConfig_14", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("1)是：付款请求提交银行后，如果银行返回处理成功，则认为提交成功，之后需要进行付款状态查询.", "BankBusinessConfig_15", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("2)否：付款请求提交银行后，如果银行返回处理成功，则认为交易成功。默认方式", "BankBusinessConfig_16", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_7", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_8", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(Boolean.TRUE)
            .build();

    //同行付款是否校验账号户名
    private static final PropertyConfigItem ccb_dc_needAcntValidate = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("同行付款是否校验账号户名", "BankBusinessConfig_17", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_needAcntValidate")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("同行付款是否需要账号户名匹配校验:", "BankBusinessConfig_18", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("1)是：提交同行付款请求前，调用6W1101接口校验账号、户名是否匹配.", "BankBusinessConfig_19", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("2)否：不校验账号、户名是否匹配。默认方式", "BankBusinessConfig_20", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_7", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_8", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(Boolean.TRUE)
            .build();

    //是否自动在银行交易摘要添加KD标记
    private static final PropertyConfigItem ccb_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_21", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_isAddKDFlagToPay")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起，影响:电子回单摘要会附带KD标记，付款摘要长度增加):", "BankBusinessConfig_22", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("1)是 ：摘要加入KD标记", "BankBusinessConfig_23", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("2)否 ：摘要不加入KD标记，默认方式", "BankBusinessConfig_24", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_7", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_8", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList("addKDFlag", "normal"))
            .defaultValues(Lists.newArrayList("normal"))
            .mustInput(Boolean.TRUE)
            .build();

    //代扣BillCode
    private static final PropertyConfigItem ccb_dc_IncomeBillCode = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("建行'代扣BillCode'", "BankBusinessConfig_25", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_IncomeBillCode")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("建行'代扣编码'BillCode配置", "BankBusinessConfig_26", "ebg-aqap-banks-ccb-dc")))
            .isAccNo(true)
            .defaultValues(null)
            .build();

    //代扣用途编号Useof_Code
    private static final PropertyConfigItem ccb_dc_IncomeUseofCode = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("建行'代扣useof_code'", "BankBusinessConfig_27", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_IncomeUseofCode")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("建行'代扣用途编号'useof_code配置", "BankBusinessConfig_28", "ebg-aqap-banks-ccb-dc")))
            .isAccNo(true)
            .defaultValues(Lists.newArrayList("99999999"))
            .build();

    //全国代发BillCode
    private static final PropertyConfigItem ccb_dc_InnerSalaryBillCode = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("建行'全国代发BillCode'", "BankBusinessConfig_29", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_InnerSalaryBillCode")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("建行'全国代发编码'BillCode配置", "BankBusinessConfig_30", "ebg-aqap-banks-ccb-dc")))
            .isAccNo(true)
            .defaultValues(null)
            .build();

    //跨行代发BillCode
    private static final PropertyConfigItem ccb_dc_OutterSalaryBillCode = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("建行'跨行代发BillCode'", "BankBusinessConfig_31", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_OutterSalaryBillCode")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("建行'跨行代发编码'BillCode配置", "BankBusinessConfig_32", "ebg-aqap-banks-ccb-dc")))
            .isAccNo(true)
            .defaultValues(null)
            .build();

    //代发Useof_Code
    private static final PropertyConfigItem ccb_dc_SalaryUseofCode = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("建行'代发useof_code'", "BankBusinessConfig_33", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_SalaryUseofCode")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("建行'代发用途编号'useof_code配置", "BankBusinessConfig_34", "ebg-aqap-banks-ccb-dc")))
            .isAccNo(true)
            .defaultValues(Lists.newArrayList("99999998"))
            .build();

    //批量代发文件格式
    private static final PropertyConfigItem ccb_dc_BatchPayFileType = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("建行批量代发文件格式", "BankBusinessConfig_35", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_BatchPayFileType")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("建行批量代发文件格式)按省份地区划分", "BankBusinessConfig_36", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("上海（首行空）：首行空，字段格式为金额(数值格式，保留两位小数)|付款方账号|收款方账号|收款方名称|收款方开户行名称|摘要", "BankBusinessConfig_88", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("四川（首行不空）：首行不空，字段格式为序号|账号|户名|金额|摘要|备注", "BankBusinessConfig_89", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("广东（首行空）：首行空，字段格式为序号（必填）|账号（必填）|户名（必填）|金额（必填）|跨行标识（建行填0, 他行填1）|行名|联行号（跨行不为空）|摘要|备注", "BankBusinessConfig_90", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("广东（首行不空）：首行不空，字段格式为序号（必填）|账号（必填）|户名（必填）|金额（必填）|跨行标识（建行填0, 他行填1）|行名|联行号（跨行不为空）|摘要|备注", "BankBusinessConfig_91", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("旧版（首行不空）：首行不空，字段格式为付款账号（必填）,金额（必填）,收款账号（必填），收款户名（必填），行别（深圳建行）,摘要（必填）", "BankBusinessConfig_92", "ebg-aqap-banks-ccb-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("上海（首行空）", "BankBusinessConfig_37", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("四川（首行不空）", "BankBusinessConfig_38", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("广东（首行空）", "BankBusinessConfig_39", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("广东（首行不空）", "BankBusinessConfig_86", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("旧版", "BankBusinessConfig_40", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList("shanghai", "sichuan", "guangdong", "guangdong_new", "old"))
            .defaultValues(Lists.newArrayList("guangdong"))
            .isAccNo(true)
            .build();

    //批量代发是否使用旧版模板
    private static final PropertyConfigItem ccb_dc_TemplateType = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("建行批量代发文件模板是否使用旧版", "BankBusinessConfig_41", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_TemplateType")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("建行批量代发文件模板是否需要使用旧版，建行老客户无法升级到新模板，需要配置为‘是’。", "BankBusinessConfig_42", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("是", "BankBusinessConfig_7", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("否", "BankBusinessConfig_8", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .mustInput(Boolean.TRUE)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    //是否展示集团联动交易
    private static final PropertyConfigItem ccb_dc_isShowLinkDetail = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("是否展示集团联动交易", "BankBusinessConfig_43", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_isShowLinkDetail")
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("建行财资类账户明细是否展示集团联动交易:", "BankBusinessConfig_44", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("1)是：", "BankBusinessConfig_45", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("2)否：默认采用", "BankBusinessConfig_46", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .mustInput(Boolean.TRUE)
            .build();


    /**
     * Per-account item whose description names the cash-pool main account. It has no default list
     * and is not mustInput. It is read only through getMainAccount, which passes the account
     * number as the object ID, and it is registered in getAllPropertyConfigItems alongside the
     * other per-account codes.
     */
    private static final PropertyConfigItem ccb_dc_MainAccount = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("建行现金池主账号", "BankBusinessConfig_47", "ebg-aqap-banks-ccb-dc"))
            .key("ccb_dc_MainAccount")
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("建行现金池主账号", "BankBusinessConfig_47", "ebg-aqap-banks-ccb-dc")))
            .isAccNo(true)
            .defaultValues(null)
            .build();

    /**
     * Reads ccb_dc_TemplateType through getCurrentValueAsBoolean instead of a string comparison.
     * Its source values are true and false with default false, so an unchanged setting reports
     * false, which per its description means the old batch template is not used.
     */
    public static boolean isUseOldTemplate() {
        return ccb_dc_TemplateType.getCurrentValueAsBoolean();
    }


    /**
     * This switch stores addKDFlag or normal rather than true or false, so the test compares
     * against addKDFlag. Example: a stored normal gives false, and a stored ADDKDFLAG gives true
     * because case is ignored. A null current value gives false because equalsIgnoreCase(null)
     * returns false.
     */
    public static boolean isAddKDFlagToPay() throws EBServiceException {
        return "addKDFlag".equalsIgnoreCase(ccb_dc_isAddKDFlagToPay.getCurrentValue());
    }

    /**
     * The literal is the receiver, so a null current value yields false instead of a
     * NullPointerException. Any text other than true in some case, such as yes, also reads as
     * false. Per the item's description, true sends private payments (6W1303) through the
     * corporate interface (6W8010).
     */
    public static boolean isIndividualToCompany() throws EBServiceException {
        return "true".equalsIgnoreCase(ccb_dc_isIndividualToCompany.getCurrentValue());
    }

    /**
     * Same receiver-first comparison, default false. Per the item's description, true routes
     * private payments (6W1303) through the batch salary interface (6W1301) instead.
     */
    public static boolean isBatchIndividualPay() throws EBServiceException {
        return "true".equalsIgnoreCase(ccb_dc_isBatchIndividualPay.getCurrentValue());
    }

    /**
     * Default false. Per the item's description, true means a bank success reply only marks the
     * request as submitted and the payment status must be queried afterwards, while false treats
     * that reply as a finished transaction.
     */
    public static boolean needPaymentConfirm() throws EBServiceException {
        return "true".equalsIgnoreCase(ccb_dc_needPaymentConfirm.getCurrentValue());
    }

    /**
     * Default false. Per the item's description, true calls the 6W1101 interface before a
     * same-bank payment to check that the account number and holder name match.
     */
    public static boolean needAcntValidate() throws EBServiceException {
        return "true".equalsIgnoreCase(ccb_dc_needAcntValidate.getCurrentValue());
    }

    /**
     * Per-account lookup: the payer account number is the object ID, so different payer accounts
     * can hold different BillCodes. This item has no default list, unlike the two use-of code
     * items, which do.
     */
    public static String getIncomeBillCode(String payAccNo) throws EBServiceException {
        return ccb_dc_IncomeBillCode.getCurrentValueWithObjectID(payAccNo);
    }


    /**
     * Reads the item described as the nationwide salary BillCode; getOutterSalaryBillCode reads
     * the cross-bank one. Both are keyed by payer account and neither has a default, so the two
     * getters are not interchangeable.
     */
    public static String getInnerSalaryBillCode(String payAccNo) throws EBServiceException {
        return ccb_dc_InnerSalaryBillCode.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Cross-bank counterpart of getInnerSalaryBillCode, read the same way with the payer account
     * number as the object ID.
     */
    public static String getOutterSalaryBillCode(String payAccNo) throws EBServiceException {
        return ccb_dc_OutterSalaryBillCode.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Per-account income use-of code. Its item carries 99999999 as the default list, while the
     * salary use-of code carries 99999998, so the two getters differ even on accounts left at
     * their defaults.
     */
    public static String getIncomeUseofCode(String payAccNo) throws EBServiceException {
        return ccb_dc_IncomeUseofCode.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Per-account salary use-of code, default list 99999998, looked up with the payer account
     * number as the object ID.
     */
    public static String getSalaryUseofCode(String payAccNo) throws EBServiceException {
        return ccb_dc_SalaryUseofCode.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Returns the raw stored string, one of shanghai, sichuan, guangdong, guangdong_new or old,
     * defaulting to guangdong, so any caller must compare against these exact strings. By
     * position, guangdong pairs with the Guangdong label whose first line is empty, and
     * guangdong_new with the one whose first line is not.
     */
    public static String getBatchPayFileType(String payAccNo) throws EBServiceException {
        return ccb_dc_BatchPayFileType.getCurrentValueWithObjectID(payAccNo);
    }

    /**
     * Reads the account type from BankAcntPropertyConfig rather than from an item in this class.
     * caizi is the value registered for the second account-type label in
     * getAllPropertyConfigItems. The comparison ignores case, and a null type gives false.
     */
    public static boolean isCaiZiAcnt(String accNo) throws EBServiceException {
        return "caizi".equalsIgnoreCase(BankAcntPropertyConfig.getAccType(accNo));
    }

    /**
     * Per its description, this controls whether group linkage transactions appear in the details
     * of caizi-type accounts. The item is built from the inherited constants mlFalseTrueCN,
     * falseTrueEN and defaultFalse, and it is read as a boolean like isUseOldTemplate.
     */
    public static boolean isShowLinkDetail() {
        return ccb_dc_isShowLinkDetail.getCurrentValueAsBoolean();
    }

    /**
     * Unlike most getters here it declares no exception. It passes accNo as the object ID of the
     * cash-pool main account item, which has no default list.
     */
    public static String getMainAccount(String accNo) {
        return ccb_dc_MainAccount.getCurrentValueWithObjectID(accNo);
    }

    //代发参数配置
    private static final PropertyConfigItem ccb_dc_SALARY_SELECT = PropertyConfigItem.builder().key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_48", "ebg-aqap-banks-ccb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_49", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("1)单笔代发代扣交易(6W1303交易);", "BankBusinessConfig_66", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("单笔代发代扣交易(6W1303交易)", "BankBusinessConfig_51", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("单笔代发代扣交易(6W1303交易)", "BankBusinessConfig_51", "ebg-aqap-banks-ccb-dc")))
            .defaultValues(Lists.newArrayList(ResManager.loadKDString("单笔代发代扣交易(6W1303交易)", "BankBusinessConfig_51", "ebg-aqap-banks-ccb-dc")))
            .mustInput(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    //是否支持同行代发工资
    private static final PropertyConfigItem ccb_dc_SALARY_SAME_BANK = PropertyConfigItem.builder().key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_52", "ebg-aqap-banks-ccb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_53", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_67", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_68", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    //是否支持跨行代发工资
    private static final PropertyConfigItem ccb_dc_SALARY_OTHER_BANK = PropertyConfigItem.builder().key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_56", "ebg-aqap-banks-ccb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_57", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_67", "ebg-aqap-banks-ccb-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_68", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    //每批笔数
    private static final PropertyConfigItem ccb_dc_SALARY_BATCH_SIZE = PropertyConfigItem.builder().key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_58", "ebg-aqap-banks-ccb-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_59", "ebg-aqap-banks-ccb-dc")))
            .sourceNames(Lists.newArrayList("1")).sourceValues(Lists.newArrayList("1")).defaultValues(Lists.newArrayList("1")).readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    //银企交易明细是否汇总一条明细
    private static final PropertyConfigItem ccb_dc_SALARY_DETAIL = PropertyConfigItem.builder().key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细", "BankBusinessConfig_60", "ebg-aqap-banks-ccb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_61", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_62", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_62", "ebg-aqap-banks-ccb-dc"))).defaultValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_62", "ebg-aqap-banks-ccb-dc")))
            .readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();
    //网银交易明细是否汇总一条明细
    private static final PropertyConfigItem ccb_dc_SALARY_DETAIL_BANK = PropertyConfigItem.builder().key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细", "BankBusinessConfig_63", "ebg-aqap-banks-ccb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_64", "ebg-aqap-banks-ccb-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_62", "ebg-aqap-banks-ccb-dc")))
            .sourceValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_62", "ebg-aqap-banks-ccb-dc"))).defaultValues(Lists.newArrayList(ResManager.loadKDString("待补充", "BankBusinessConfig_62", "ebg-aqap-banks-ccb-dc")))
            .readonly(true).type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName()).build();

    //交易明细摘要
    private static final PropertyConfigItem ccb_dc_detail_choose = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_65", "ebg-aqap-banks-ccb-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_65", "ebg-aqap-banks-ccb-dc")))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType()).build();

    /**
     * Builds a new single-element list on each call, so a caller may change it without affecting
     * later calls; ALLOCATION_AND_PAY is the only link-pay mode this version offers.
     */
    @Override
    public List<LinkPayConfig> getLinkPayConfigs() {
        return Lists.newArrayList(LinkPayConfig.ALLOCATION_AND_PAY);
    }
}
