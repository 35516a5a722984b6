/*
 * Defines the bank-level business configuration items for a bank plugin and assembles the list of
 * items shown for a bank version. Static PropertyConfigItem constants describe each switch or
 * field: its key, multilingual labels, allowed values, defaults, checkers and grouping type.
 * Static getters read a stored value by bank version ID or account number through
 * getCurrentValueWithObjectID. The instance method getBankAddtionalPropertyConfigItems starts from
 * a fixed base set, then adds or drops items according to its flags, isForeignBank and whether
 * getLinkPayConfigs returns any entries. Helper methods let callers replace the account-type item
 * with custom choices or remove items by key.
 */
package kd.ebg.aqap.common.framework.properties;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.lang.MultiLang;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * The concrete instance matters only for getBankAddtionalPropertyConfigItems and
 * LINK_PAY_CONFIG_ITEM, which read getLinkPayConfigs and isForeignBank from it; the other items
 * and their readers are static and shared by all instances.
 */
public abstract class BankPropertyConfig implements PropertyConfig {

    /**
     * String keys of configuration items. Several equal the keys of items built below (bankAccType
     * is the key of BANK_ACC_TYPE, accnoSearchLimit that of ACCNO_SEARCH_LIMIT), so code can name
     * an item by key without holding the item.
     */
    public static final String EnterpriseCode = "EnterpriseCode";

    public static final String bankAccType = "bank_accType";

    public static final String bankIsReceipt = "bank_isReceipt";

    public static final String bankAreaCode = "bank_area_code";

    public static final String bankCnap = "bank_cnap";

    public static final String bankSwiftCode = "bank_swift_code";

    public static final String detailSearchDate = "detail_search_date";

    public static final String detailUniqueRuleShow = "detail_unique_rule_show";

    public static final String accnoSearchLimit = "accno_search_limit";

    /**
     * Used as the key of IS_RECEIPT_CHECK_ITEM, so the key filter in
     * getBankAddtionalPropertyConfigItems removes that item by this value when receipts are off.
     */
    public static final String IS_RECEIPT_CHECK = "IS_RECEIPT_CHECK";

    /**
     * Key of IS_AUTO_RETRY_DOWNLOAD_OFF, removed together with IS_RECEIPT_CHECK when hasReceiptNo
     * is false.
     */
    public static final String IS_AUTO_RETRY_DOWNLOAD = "IS_AUTO_RETRY_DOWNLOAD";

    public static final String detailNoteSelect = "detail_note_select";

    /**
     * Key of the hidden detail_Note_Select_Detail item.
     */
    public static final String detailNoteSelectDetail = "detail_note_select_detail";

    /**
     * Key of LINK_PAY_CONFIG_ITEM, which is listed only when link pay configs exist.
     */
    public static final String LINK_PAY_CONFIG = "LINK_PAY_CONFIG";

    /**
     * Key of IS_OPEN_PAY_FOR_SALARY_CONFIG, removed by key when supportSalary is false.
     */
    public static final String IS_OPEN_PAY_FOR_SALARY = "IS_OPEN_PAY_FOR_SALARY";

    public static final String SALARY_SELECT = "SALARY_SELECT";

    public static final String SALARY_SAME_BANK = "SALARY_SAME_BANK";

    public static final String SALARY_OTHER_BANK = "SALARY_OTHER_BANK";

    public static final String SALARY_BATCH_SIZE = "SALARY_BATCH_SIZE";

    public static final String SALARY_DETAIL = "SALARY_DETAIL";

    public static final String SALARY_DETAIL_BANK = "SALARY_DETAIL_BANK";

    /**
     * Key of the cloud connection mode setting; the three constants after it are stored values,
     * and CLOUD_TYPE_KEY_S, _N and _Y hold the labels sharing each value's suffix.
     */
    public static final String CLOUD_TYPE = "CLOUD_TYPE";

    public static final String CLOUD_TYPE_S = "SAAS";
    public static final String CLOUD_TYPE_N = "NORMAL";
    public static final String CLOUD_TYPE_Y = "PRE";

    /**
     * Built through the private static factories below so each label carries its resource key and
     * the ebg-aqap-common project; static methods may be called from these initializers even
     * though they appear later in the source.
     */
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_S = getCLOUD_TYPE_KEY_S();
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_N = getCLOUD_TYPE_KEY_N();
    public static final MultiLangEnumBridge CLOUD_TYPE_KEY_Y = getCLOUD_TYPE_KEY_Y();

    private static MultiLangEnumBridge getCLOUD_TYPE_KEY_S(){
        return new MultiLangEnumBridge("saas模式云直联", "BankPropertyConfig_0", "ebg-aqap-common");}
    private static MultiLangEnumBridge getCLOUD_TYPE_KEY_N(){
        return new MultiLangEnumBridge("标准模式云直联", "BankPropertyConfig_1", "ebg-aqap-common");}
    private static MultiLangEnumBridge getCLOUD_TYPE_KEY_Y(){
        return new MultiLangEnumBridge("有前置机模式云直连", "BankPropertyConfig_2", "ebg-aqap-common");}

    /**
     * Set through setBankVersionID. It is the fallback for getPropertyConfigID when no EBContext
     * exists, and getConfigName always shows this field rather than the context value.
     */
    private String bankVersionID;

    @Override
    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    @Override
    public final PropertyName getPropertyName() {
        return PropertyName.BANK_BUSINESS;
    }

    @Override
    public final String getPropertyConfigID() {
        // The context's bank version wins over the stored field; the field is used only when
        // getContext returns null.
        EBContext context = EBContext.getContext();
        return context != null ? context.getBankVersionID() : getBankVersionID();
    }

    @Override
    public String getConfigName() {
        // Fills %s with the stored field; if it was never set, String.format writes "null" into
        // the name.
        return String.format(ResManager.loadKDString("银行业务配置，银行版本号:%s", "BankPropertyConfig_61", "ebg-aqap-common", new Object[0]), getBankVersionID());
    }

    @Override
    public String getConfigDesc() {
        return ResManager.loadKDString("银行插件层面业务配置", "BankPropertyConfig_3", "ebg-aqap-common", new Object[0]);
    }

    @Override
    public boolean isForeignBank() {
        return false;
    }

    public static List<MultiLangEnumBridge> getAccountTypeMlNameList(List<String> itemList){
        // Maps each account type code to its multilingual label in input order, so the label at
        // index i belongs to the code at index i; an empty input gives an empty result.
        List<MultiLangEnumBridge> accountTypeList = new ArrayList<>(16);
        for (String item : itemList) {
            accountTypeList.add(MultiLang.getMlAccountType(item));
        }
        return accountTypeList;
    }

    public static List<String> getAccountTypeNameList(List<String> itemList){
        // Same mapping as above but to plain strings through MultiLang.getAccountType;
        // ALL_BANK_ACC_TYPE uses it for sourceNames.
        List<String> accountTypeList = new ArrayList<>(16);
        for (String item : itemList) {
            accountTypeList.add(MultiLang.getAccountType(item));
        }
        return accountTypeList;
    }

    private static List<String> getAccountTypeList() {
        // Returns a new list on every call, so ALL_BANK_ACC_TYPE gets separate lists for names,
        // labels and values, all built from the same eight codes in the same order.
        return Lists.newArrayList(
                "normal",
                "caizi",
                "vcp",
                "fixed",
                "cashpool",
                "notice",
                "vitual",
                "mutilevel"
        );
    }

    /**
     * 银行前置机共用
     */
    public static final PropertyConfigItem BANK_SHARE_DLOCK =  PropertyConfigItem.builder()
            .key("bank_share_dlock")
            .mlName(new MultiLangEnumBridge("银行前置机共用开关", "BankPropertyConfig_4", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银行前置机共用开关，用于相同集群下不同数据中心的银行前置机共用：", "BankPropertyConfig_62", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1)开启：群集内银行前置机共用开启； ","BankPropertyConfig_63", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)关闭：群集内银行前置机共用关闭。", "BankPropertyConfig_7", "ebg-aqap-common")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")
            ))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .checkers(Lists.newArrayList(notNull))
            .build();

    /**
     * 银行支付通道开关
     */
    private static final PropertyConfigItem BANK_PAY_ALLOW =  PropertyConfigItem.builder()
            .key("bank_pay_allow")
            .mlName(new MultiLangEnumBridge(  "银行支付通道开关","BankPropertyConfig_10", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银行支付通道开关，用于支付、境外支付和查询支付状态：", "BankPropertyConfig_64", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1)开启：允许接收业务端发起的支付和查询支付指令，并允许提交到银行；", "BankPropertyConfig_65", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)关闭：拒绝接收业务端发起的支付和查询支付指令，并禁止提交到银行。","BankPropertyConfig_66", "ebg-aqap-common")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")
            ))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .mustInput(true)
            .checkers(Lists.newArrayList(notNull))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();

    /**
     * 银行非支付通道开关
     */
    private static final PropertyConfigItem BANK_QUERY_ALLOW =  PropertyConfigItem.builder()
            .key("bank_query_allow")
            .mlName(new MultiLangEnumBridge(  "银行非支付通道开关","BankPropertyConfig_14", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银行非支付通道开关，用于非支付类型业务：", "BankPropertyConfig_67", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1)开启：允许接收业务端发起的非支付类型指令，并允许提交到银行；", "BankPropertyConfig_68", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)关闭：拒绝接收业务端发起的非支付类型指令，并禁止提交到银行。","BankPropertyConfig_69", "ebg-aqap-common")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")
            ))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .mustInput(true)
            .checkers(Lists.newArrayList(notNull))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();

    /**
     * 业务单据防重付款验证开关
     */
    private static final PropertyConfigItem  ANTI_DUPLICATION_PAYMENT = PropertyConfigItem.builder()
            .key("anti_duplication_payment")
            .mlName(new MultiLangEnumBridge(  "业务单据防重付款验证开关","BankPropertyConfig_230523_1", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("业务单据提交银企防重复验证开关：在同一天内，单据在提交银企付款时，银企会对已经存在的并且状态为非失败状态的全部付款请求进行重复性校验，如果存在付款账号、付款币别、付款金额、收款账号、付款附言五个信息完全相同的付款请求，但是付款批次号不一致的付款记录，系统判断两笔付款请求重复。", "BankPropertyConfig_230523_2", "ebg-aqap-common")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")
            ))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .mustInput(true)
            .checkers(Lists.newArrayList(notNull))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();

    /**
     * 国际结算业务单据防重付款开关
     */
    private static final PropertyConfigItem ANTI_DUPLICATION_FOREIGN_PAYMENT = PropertyConfigItem.builder()
            .key("anti_duplication_foreign_payment")
            .mlName(new MultiLangEnumBridge(  "业务单据防重付款验证开关","BankPropertyConfig_230523_1", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("业务单据提交银企防重复验证开关：在同一天内，单据在提交银企付款时，银企会对已经存在的并且状态为非失败状态的全部付款请求进行重复性校验，如果存在付款账号、付款币别、付款金额、收款账号、付款附言五个信息完全相同的付款请求，但是付款批次号不一致的付款记录，系统判断两笔付款请求重复。", "BankPropertyConfig_230523_2", "ebg-aqap-common")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")
            ))
            .sourceValues(trueFalseEN)
            .defaultValues(defaultTrue)
            .mustInput(true)
            .checkers(Lists.newArrayList(notNull))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();

    /**
     * 防重验证单据金额
     */
    private static final PropertyConfigItem ANTI_DUPLICATION_PAYMENT_AMOUNT = PropertyConfigItem.builder()
            .key("anti_duplication_payment_amount")
            .mlName(new MultiLangEnumBridge("防重复验证单据金额", "BankPropertyConfig_230523_3", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("当业务单据防重付验证开关为是，则在校验是否重复时，需要判断付款请求的金额是否在该配置项范围内，如果在该配置项范围内则不进行单据防重校验，如果大于该金额则进行单据防重校验；", "BankPropertyConfig_230523_5", "ebg-aqap-common"),
                    new MultiLangEnumBridge("默认防重付校验金额为空，即0，所有付款单据提交都需要进行校验。", "BankPropertyConfig_230523_6", "ebg-aqap-common")
            ))
            .set2Integer()
            .set2MinValueNum(0)
            .defaultValues(Lists.newArrayList("0"))
            .type(BankPropertyConfigType.SAFE_PREVENT_DUP.getName())
            .build();

    /**
     * 附言特殊字符池
     */
    private static final PropertyConfigItem EXPLANATION_SPECIAL_CHAR_POOL = PropertyConfigItem.builder()
            .key("explanation_special_char_pool")
            .mlName(new MultiLangEnumBridge( "付款摘要特殊字符池","BankPropertyConfig_18", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("当付款提交银企时，如果摘要字段内包含配置的特殊字符，则提交银企时直接置为提交银企失败状态。请谨慎配置。","BankPropertyConfig_70", "ebg-aqap-common"),
                    new MultiLangEnumBridge("注意：多个特殊字符，请用英文分号;隔开。", "BankPropertyConfig_71", "ebg-aqap-common"),
                    new MultiLangEnumBridge("规则说明：支持配置特殊字符及字母。","BankPropertyConfig_72", "ebg-aqap-common")
            ))
            .build();

    /**
     * Offers all eight account type codes with "normal" as default, under the same key
     * "bank_accType" as BANK_ACC_TYPE. The plain name and description are loaded through
     * ResManager once, when the class initialises, and both name lists follow the order of
     * sourceValues.
     */
    private static final PropertyConfigItem ALL_BANK_ACC_TYPE = PropertyConfigItem.builder()
            .key("bank_accType")
            .name(ResManager.loadKDString("账户类别", "BankPropertyConfig_22", "ebg-aqap-common", new Object[0]))
            .mlName(new MultiLangEnumBridge("账户类别", "BankPropertyConfig_22", "ebg-aqap-common"))
            .desc(ResManager.loadKDString("银行账户类别", "BankPropertyConfig_23", "ebg-aqap-common", new Object[0]))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银行账户类别",  "BankPropertyConfig_23", "ebg-aqap-common")
            ))
            .sourceNames(getAccountTypeNameList(getAccountTypeList()))
            .mlSourceNames(getAccountTypeMlNameList(getAccountTypeList()))
            .sourceValues(getAccountTypeList())
            .defaultValues(Lists.newArrayList("normal"))
            .isAccNo(true)
            .mustInput(true)
            .build();

    /**
     * Account-level, required item whose only allowed value is "normal". specialAccNoType and
     * specialAccNoTypeMl copy its key, labels and flags into a replacement with wider choices, and
     * getAccNoType reads it per account number.
     */
    private static final PropertyConfigItem BANK_ACC_TYPE = PropertyConfigItem.builder()
            .key("bank_accType")
            .name(ResManager.loadKDString("账户类别", "BankPropertyConfig_22", "ebg-aqap-common", new Object[0]))
            .mlName(new MultiLangEnumBridge("账户类别", "BankPropertyConfig_22", "ebg-aqap-common"))
            .desc(ResManager.loadKDString("银行账户类别", "BankPropertyConfig_23", "ebg-aqap-common", new Object[0]))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("银行账户类别",  "BankPropertyConfig_23", "ebg-aqap-common")
            ))
            .sourceNames(Lists.newArrayList(
                    ResManager.loadKDString("普通类", "BankPropertyConfig_24", "ebg-aqap-common", new Object[0])
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("普通类", "BankPropertyConfig_24", "ebg-aqap-common")
            ))
            .sourceValues(Lists.newArrayList("normal"))
            .defaultValues(Lists.newArrayList("normal"))
            .isAccNo(true)
            .mustInput(true)
            .build();

    /**
     * Per-account flag with values "true" and "false", default "false". It is removed when
     * hasReceiptNo is false on the domestic branch, and through isHideForForeignBank on the
     * foreign branch.
     */
    private static final PropertyConfigItem BANK_IS_RECEIPT = PropertyConfigItem.builder()
            .key("bank_isReceipt")
            .mlName(new MultiLangEnumBridge("电子回单账号", "BankPropertyConfig_25", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("电子回单账号：配置为电子回单账号，查询回单时会占用银企接口许可","BankPropertyConfig_87", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1）是，则该账号为支持电子回单账号，会根据调度执行电子回单查询","BankPropertyConfig_88", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2）否，则该账号为非电子回单账号，不进行电子回单查询","BankPropertyConfig_89", "ebg-aqap-common")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("是", "BankPropertyConfig_27", "ebg-aqap-common"),
                    new MultiLangEnumBridge("否", "BankPropertyConfig_28", "ebg-aqap-common")
            ))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .isAccNo(true)
            .mustInput(true)
            .isHideForForeignBank(true)
            .build();

    /**
     * Appended only when hasAreaCode is true, and filtered out again on the foreign branch because
     * it is hidden for foreign banks.
     */
    private static final PropertyConfigItem BANK_AREA_CODE = PropertyConfigItem.builder()
            .key("bank_area_code")
            .mlName(new MultiLangEnumBridge("地区码", "BankPropertyConfig_29", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("设置地区码", "BankPropertyConfig_30", "ebg-aqap-common")
            ))
            .isAccNo(true)
            .isHideForForeignBank(true)
            .build();

    /**
     * Joins the list only together with LINK_PAY_CONFIG_ITEM when link pay configs exist; on the
     * foreign branch the hide filter then removes it again.
     */
    private static final PropertyConfigItem BANK_CNAP = PropertyConfigItem.builder()
            .key("bank_cnap")
            .mlName(new MultiLangEnumBridge("联行号", "BankPropertyConfig_31", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("设置联行号", "BankPropertyConfig_32", "ebg-aqap-common")
            ))
            .isAccNo(true)
            .isHideForForeignBank(true)
            .build();

    /**
     * Account-level free-text item; no allowed values or default are set here.
     */
    private static final PropertyConfigItem BANK_SWIFT_CODE = PropertyConfigItem.builder()
            .key("bank_swift_code")
            .mlName(new MultiLangEnumBridge("SWIFT码", "BankPropertyConfig_33", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("设置SWIFT码", "BankPropertyConfig_34", "ebg-aqap-common")
            ))
            .isAccNo(true)
            .isHideForForeignBank(true)
            .build();

    /**
     * Package-private, unlike most items here, so other classes in this package can read it;
     * account-level and hidden for foreign banks.
     */
    static final PropertyConfigItem COMPNO = PropertyConfigItem.builder()
            .key("compNo")
            .mlName(new MultiLangEnumBridge("代发工资单位编号", "BankPropertyConfig_35", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("代发工资业务的'单位编号'（银行提供）", "BankPropertyConfig_36", "ebg-aqap-common")
            ))
            .isAccNo(true)
            .isHideForForeignBank(true)
            .build();

    /**
     * Hidden, read-only per-account flag with "true" and "false", default "false".
     * getAccnoSearchLimit returns its stored string by account number rather than a boolean.
     */
    public static final PropertyConfigItem ACCNO_SEARCH_LIMIT = PropertyConfigItem.builder()
            .key("accno_search_limit")
            .mlName(new MultiLangEnumBridge("全新苍穹银企云账户", "BankPropertyConfig_37", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("1)旧银企云切换苍穹银企云时，对于原本不在旧版银企云，但是需要在苍穹版银企云新增的账户，不限制此账户历史交易明细及回单查询。", "BankPropertyConfig_38", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)对于原本就在旧版银企云的账户，为避免业务系统交易明细及回单重复，不允许查询切换日期之前的交易明细及回单。", "BankPropertyConfig_73", "ebg-aqap-common"),
                    new MultiLangEnumBridge("3)非新旧切换忽略此配置。", "BankPropertyConfig_74", "ebg-aqap-common")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("是", "BankPropertyConfig_27", "ebg-aqap-common"),
                    new MultiLangEnumBridge("否", "BankPropertyConfig_28", "ebg-aqap-common")
            ))
            .sourceValues(Lists.newArrayList("true", "false"))
            .defaultValues(Lists.newArrayList("false"))
            .readonly(true)
            .isAccNo(true)
            .isHide(true)
            .build();


    /**
     * Bank-level (isAccNo false) date input. getBankDetailSearchDate reads it by bank version ID
     * and returns the raw stored string.
     */
    public static final PropertyConfigItem DETAIL_SEARCH_DATE = PropertyConfigItem.builder()
            .key("detail_search_date")
            .mlName(new MultiLangEnumBridge("回单明细限制查询日期", "BankPropertyConfig_41", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("旧银企云切换苍穹银企云时设置，避免业务系统历史交易明细及回单重复。", "BankPropertyConfig_42", "ebg-aqap-common"),
                    new MultiLangEnumBridge("1)为空时不限制历史交易明细及回单查询，当有值时，限制当前设置日期之前的交易明细及回单不再查询。", "BankPropertyConfig_75", "ebg-aqap-common"),
                    new MultiLangEnumBridge("2)此配置即新旧银企云切换日期，需与旧版银企云的值保持一致，并且需提前配置好。", "BankPropertyConfig_76", "ebg-aqap-common"),
                    new MultiLangEnumBridge("3)一般建议凌晨切换，对交易明细延时性影响较小。", "BankPropertyConfig_77", "ebg-aqap-common"),
                    new MultiLangEnumBridge("4)建议切换当天将所有旧账户都同步进新版银企云，切换当天后新增到银企云的账户被认为是新账户，将不受此配置项限制，允许查询历史明细及回单。", "BankPropertyConfig_78", "ebg-aqap-common")))
            .isAccNo(false)
            .inputType(ConfigInputType.DATE.getInputType())
            .build();

    /**
     * Bank-level, read-only text item, so the rule is shown but not meant to be edited through
     * this item.
     */
    public static final PropertyConfigItem DETAIL_UNIQUE_RULE_SHOW = PropertyConfigItem.builder()
            .key("detail_unique_rule_show")
            .mlName(new MultiLangEnumBridge("交易明细唯一主键组成规则", "BankPropertyConfig_47", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("交易明细唯一主键的规则是与银行方确认并协商后确定的，通过保障交易明细的唯一性来提高交易明细的数据准确性：", "BankPropertyConfig_48", "ebg-aqap-common"),
                    new MultiLangEnumBridge(" 1、存在交易明细唯一主键的银行，其组成规则都会包含付款账号（均为[accNo]字段）和交易日期；", "BankPropertyConfig_79", "ebg-aqap-common"),
                    new MultiLangEnumBridge(" 2、部分银行交易明细返回格式为非json或xml等格式化报文，因为没有字段名称，所以字段名称均为我方自定义；", "BankPropertyConfig_80", "ebg-aqap-common"),
                    new MultiLangEnumBridge(" 3、多个字段之间用分隔符'|'隔断。", "BankPropertyConfig_81", "ebg-aqap-common"))
                    )
            .isAccNo(false)
            .inputType(ConfigInputType.TEXT.getInputType())
            .readonly(true)
            .build();

    /**
     * Grouped under RECEIPT_PARAM with IS_AUTO_RETRY_DOWNLOAD_OFF; both are removed by key when
     * hasReceiptNo is false.
     */
    public static final PropertyConfigItem IS_RECEIPT_CHECK_ITEM = PropertyConfigItem.builder()
            .key(IS_RECEIPT_CHECK)
            .mlName(new MultiLangEnumBridge("回单数完整度检查开关", "BankPropertyConfig_52", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("默认开启, 开启参数后，每次回单下载完成后，检查回单数量与交易明细数量，如果回单数量小于明细数，回单任务会重置下载，最多重置三次；", "BankPropertyConfig_53", "ebg-aqap-common")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")
            ))
            .sourceValues(Lists.newArrayList(onOffEN))
            .defaultValues(Lists.newArrayList(defaultOn))
            .type(BankPropertyConfigType.RECEIPT_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Same on/off values, default and RECEIPT_PARAM group as IS_RECEIPT_CHECK_ITEM, and removed
     * together with it.
     */
    public static final PropertyConfigItem IS_AUTO_RETRY_DOWNLOAD_OFF = PropertyConfigItem.builder()
            .key(IS_AUTO_RETRY_DOWNLOAD)
            .mlName(new MultiLangEnumBridge("回单任务失败自动重新下载开关", "BankPropertyConfig_54", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("默认开启，开启参数后，回单任务失败后，如果存在交易流水而没有回单的情况，回单任务重置为下载失败，3天内会重新下载；", "BankPropertyConfig_55", "ebg-aqap-common")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("开启", "BankPropertyConfig_8", "ebg-aqap-common"),
                    new MultiLangEnumBridge("关闭", "BankPropertyConfig_9", "ebg-aqap-common")
            ))
            .sourceValues(Lists.newArrayList(onOffEN))
            .defaultValues(Lists.newArrayList(defaultOn))
            .type(BankPropertyConfigType.RECEIPT_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Required switch in the PAY_FOR_SALARY_PARAM group with default defaultFalse; it is the item
     * removed when supportSalary is false.
     */
    public static final PropertyConfigItem IS_OPEN_PAY_FOR_SALARY_CONFIG = PropertyConfigItem.builder()
            .key(IS_OPEN_PAY_FOR_SALARY)
            .mlName(new MultiLangEnumBridge("是否启用代发工资业务", "BankPropertyConfig_56", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是：允许业务系统提交代发工资 ；否：拒绝业务系统提交代发工资", "BankPropertyConfig_57", "ebg-aqap-common")
            ))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN)
            .defaultValues(defaultFalse)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Hidden text item that is part of the base list of getBankAddtionalPropertyConfigItems on
     * every call.
     */
    private static final PropertyConfigItem detail_Note_Select_Detail = PropertyConfigItem.builder()
            .key(detailNoteSelectDetail)
            .mlName(new MultiLangEnumBridge("交易明细摘要取值详情", "BankPropertyConfig_58", "ebg-aqap-common"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("交易明细摘要取值详情", "BankPropertyConfig_58", "ebg-aqap-common")
            ))
            .isHide(true)
            .inputType(ConfigInputType.TEXT.getInputType())
            .build();

    /**
     * True only when getLinkPayConfigs returns a non-null, non-empty list; this decides whether
     * LINK_PAY_CONFIG_ITEM and BANK_CNAP are appended.
     */
    private boolean isUseLinkPayConfig(){
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        boolean flag = linkPayConfigList == null || linkPayConfigList.isEmpty();
        return !flag;
    }

    private String getLinkPayConfigDesc(){
        // Builds numbered lines from index i + 1. For example, two configs with descriptions A and
        // B give "1)A\r\n2)B\r\n"; a null list gives an empty string.
        StringBuilder sb = new StringBuilder();
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if(linkPayConfigList != null){
            for (int i = 0; i < linkPayConfigList.size(); i++) {
                sb.append(i + 1).append(')').append(linkPayConfigList.get(i).getDesc()).append("\r\n");
            }
        }
        return sb.toString();
    }

    private List<MultiLangEnumBridge> getLinkPayConfigMlDesc(){
        // Starts with a fixed heading label, then adds one label per config in order. A null list
        // gives an empty result, while an empty list still yields the heading alone.
        List<MultiLangEnumBridge> result = new ArrayList<>(16);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if(linkPayConfigList != null){
            result.add(new MultiLangEnumBridge("联动支付方式选择:", "BankPropertyConfig_82", "ebg-aqap-common"));
            for (int i = 0; i < linkPayConfigList.size(); i++) {
                result.add(linkPayConfigList.get(i).getMlDesc());
            }
        }
        return result;
    }

    private List<String> getLinkPayConfigNames(){
        // Plain names in config order; a null list gives an empty result.
        List<String> result = new ArrayList<>(1);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if(linkPayConfigList != null){
            for (LinkPayConfig linkPayConfig : linkPayConfigList) {
                result.add(linkPayConfig.getName());
            }
        }
        return result;
    }

    private List<MultiLangEnumBridge> getLinkPayConfigMlNames(){
        // Labels in config order, aligned by index with getLinkPayConfigValues, so in
        // LINK_PAY_CONFIG_ITEM the label at i describes the key at i.
        List<MultiLangEnumBridge> result = new ArrayList<>(16);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if(linkPayConfigList != null){
            for (LinkPayConfig linkPayConfig : linkPayConfigList) {
                result.add(linkPayConfig.getMlName());
            }
        }
        return result;
    }

    private List<String> getLinkPayConfigValues(){
        // The stored values of the link pay choice are the configs' keys, in the same order as the
        // labels.
        List<String> result = new ArrayList<>(1);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if(linkPayConfigList != null){
            for (LinkPayConfig linkPayConfig : linkPayConfigList) {
                result.add(linkPayConfig.getKey());
            }
        }
        return result;
    }

    private List<String> getLinkPayConfigDefaultValue(){
        // The first config's key becomes the default; for example, configs with keys X and Y give
        // [X]. A null or empty list gives an empty default list.
        List<String> result = new ArrayList<>(1);
        List<LinkPayConfig> linkPayConfigList = getLinkPayConfigs();
        if(linkPayConfigList != null && !linkPayConfigList.isEmpty()){
            result.add(linkPayConfigList.get(0).getKey());
        }
        return result;
    }

    /**
     * Instance field, not static. It is built once for each object during construction, from
     * whatever getLinkPayConfigs returns then through the helpers above, and is not rebuilt
     * afterwards.
     */
    public final PropertyConfigItem LINK_PAY_CONFIG_ITEM = PropertyConfigItem.builder()
            .key(LINK_PAY_CONFIG)
            .mlName(new MultiLangEnumBridge("联动支付方式选择", "BankPropertyConfig_59", "ebg-aqap-common"))
            .mlDesc(getLinkPayConfigMlDesc())
            .mlSourceNames(getLinkPayConfigMlNames())
            .sourceValues(getLinkPayConfigValues())
            .defaultValues(getLinkPayConfigDefaultValue())
            .type(BankPropertyConfigType.LINK_PAY_PARAM.getName())
            .mustInput(true)
            .build();

    /**
     * Defaults: receipt items kept, standard account type kept, no area code, salary switch kept.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        return getBankAddtionalPropertyConfigItems(true, false,false, true);
    }

    /**
     * Same as the no-argument form, except the area code item is appended when hasAreaCode is
     * true.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasAreaCode) {
        return getBankAddtionalPropertyConfigItems(true, false, hasAreaCode, true);
    }

    /**
     * zdyBankAccType true drops BANK_ACC_TYPE, but only on the domestic branch; no area code is
     * added, and the salary switch is kept.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasReceiptNo, boolean zdyBankAccType) {
        return getBankAddtionalPropertyConfigItems(hasReceiptNo, zdyBankAccType, false, true);
    }

    /**
     * No area code is added; the other three flags come from the caller.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasReceiptNo, boolean zdyBankAccType, boolean supportSalary) {
        return getBankAddtionalPropertyConfigItems(hasReceiptNo, zdyBankAccType, false, supportSalary);
    }

    /**
     * Builds a new list on each call, so callers can add or remove entries without affecting other
     * callers. The shared item objects themselves are not copied.
     */
    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems(boolean hasReceiptNo, boolean zdyBankAccType, boolean hasAreaCode, boolean supportSalary) {
        // The 16 base items in display order; Lists.newArrayList gives a mutable list, which the
        // later add and remove calls need.
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                BANK_SHARE_DLOCK, BANK_PAY_ALLOW, BANK_QUERY_ALLOW,
                ANTI_DUPLICATION_PAYMENT, ANTI_DUPLICATION_FOREIGN_PAYMENT,
                ANTI_DUPLICATION_PAYMENT_AMOUNT, EXPLANATION_SPECIAL_CHAR_POOL,
                BANK_ACC_TYPE, BANK_IS_RECEIPT,
                ACCNO_SEARCH_LIMIT, DETAIL_SEARCH_DATE, DETAIL_UNIQUE_RULE_SHOW, IS_RECEIPT_CHECK_ITEM,
                IS_AUTO_RETRY_DOWNLOAD_OFF, IS_OPEN_PAY_FOR_SALARY_CONFIG,
                detail_Note_Select_Detail);
        // Appended after the base items, so the area code follows detail_Note_Select_Detail.
        if (hasAreaCode) {
            propertyConfigItems.add(BANK_AREA_CODE);
        }
        // Removes the receipt check and auto-retry items by key rather than by object, so any item
        // with either key goes, and the result is collected into a new list.
        if(!hasReceiptNo){
            propertyConfigItems = propertyConfigItems.stream()
                    .filter(propertyConfigItem -> !Objects.equals(propertyConfigItem.getKey(), IS_RECEIPT_CHECK_ITEM.getKey()) && !Objects.equals(propertyConfigItem.getKey(), IS_AUTO_RETRY_DOWNLOAD_OFF.getKey()))
                    .collect(Collectors.toList());
        }
        // Removes the salary switch by key in the same way.
        if(!supportSalary){
            propertyConfigItems = propertyConfigItems.stream()
                    .filter(propertyConfigItem -> !Objects.equals(propertyConfigItem.getKey(), IS_OPEN_PAY_FOR_SALARY_CONFIG.getKey()))
                    .collect(Collectors.toList());
        }
        // Appends the link pay choice and CNAP at the end; on the foreign branch below, CNAP is
        // dropped again by the hide filter.
        if(isUseLinkPayConfig()) {
            propertyConfigItems.add(LINK_PAY_CONFIG_ITEM);
            propertyConfigItems.add(BANK_CNAP);
        }
        boolean foreignBank = isForeignBank();
        // The foreign branch returns early, so zdyBankAccType and the hasReceiptNo removal of
        // BANK_IS_RECEIPT never apply to it. ANTI_DUPLICATION_FOREIGN_PAYMENT stays, its domestic
        // twin goes, and BANK_IS_RECEIPT is dropped by the hide filter instead.
        if(foreignBank){
            propertyConfigItems.remove(ANTI_DUPLICATION_PAYMENT);
            //会含有国际结算的配置项
            List<PropertyConfigItem> collect = propertyConfigItems.stream().filter(propertyConfigItem -> !propertyConfigItem.isHideForForeignBank()).collect(Collectors.toList());
            return collect;
        }
        // Domestic branch. The no-argument call with no link pay configs gives 16 −
        // ANTI_DUPLICATION_FOREIGN_PAYMENT = 15 items. With hasReceiptNo and supportSalary both
        // false: 16 − 2 receipt items − salary − foreign = 12, then BANK_IS_RECEIPT below leaves
        // 11.
        propertyConfigItems.remove(ANTI_DUPLICATION_FOREIGN_PAYMENT);
        //不开电子回单，则从配置项中去除
        if(!hasReceiptNo){
            propertyConfigItems.remove(BANK_IS_RECEIPT);
        }
        // Removal runs after all additions, so only the base BANK_ACC_TYPE entry is affected.
        if(zdyBankAccType){
            propertyConfigItems.remove(BANK_ACC_TYPE);
        }
        return propertyConfigItems;
    }

    public static String getAccnoSearchLimit(String accNo) {
        // Uses the account number as object ID because the item is account-level.
        return ACCNO_SEARCH_LIMIT.getCurrentValueWithObjectID(accNo);
    }

    public static String getBankDetailSearchDate(String bankVersionID) {
        // Uses the bank version ID as object ID because the item is bank-level.
        return DETAIL_SEARCH_DATE.getCurrentValueWithObjectID(bankVersionID);
    }

    /**
     * 银行前置机共用
     */
    public static boolean isBankShareLock(String bankVersionID) {
        // "true".equalsIgnoreCase treats null or any other value as false without throwing; for
        // example "TRUE" gives true and null gives false.
        return "true".equalsIgnoreCase(BANK_SHARE_DLOCK.getCurrentValueWithObjectID(bankVersionID));
    }

    /**
     * 银行支付通道开关
     */
    public static boolean isBankPayAllow(String bankVersionID) {
        // Same check as isBankShareLock: only "true" in any letter case opens the payment channel.
        return "true".equalsIgnoreCase(BANK_PAY_ALLOW.getCurrentValueWithObjectID(bankVersionID));
    }

    /**
     * 银行非支付通道开关
     */
    public static boolean isBankQueryAllow(String bankVersionID) {
        // Same check: only "true" in any letter case opens the non-payment channel.
        return "true".equalsIgnoreCase(BANK_QUERY_ALLOW.getCurrentValueWithObjectID(bankVersionID));
    }

    /**
     * 业务单据提交银企防重付款验证开关
     */
    public static boolean isAntiDuplicationPayment(String bankVersionID) {
        // Boolean.parseBoolean matches the equalsIgnoreCase checks above: only "true" in any case
        // gives true, and null gives false.
        return Boolean.parseBoolean(ANTI_DUPLICATION_PAYMENT.getCurrentValueWithObjectID(bankVersionID));
    }

    public static boolean isAntiDuplicationForeignPayment(String bankVersionID) {
        // Reads the foreign twin item, whose default is true while the domestic one defaults to
        // false.
        return Boolean.parseBoolean(ANTI_DUPLICATION_FOREIGN_PAYMENT.getCurrentValueWithObjectID(bankVersionID));
    }

    /**
     * 防重验证单据金额
     */
    public static String getAntiDuplicationPaymentAmount(String bankVersionID) {
        // Returns the stored string; the item is declared integer with minimum 0 and default "0",
        // and parsing is left to the caller.
        return ANTI_DUPLICATION_PAYMENT_AMOUNT.getCurrentValueWithObjectID(bankVersionID);
    }

    /**
     * 附言特殊字符池
     */
    public static List<String> getExplanationSpecialCharPool(String bankVersionID) {
        // Returns the item's value list through getCurrentValuesWithObjectID instead of a single
        // value.
        return EXPLANATION_SPECIAL_CHAR_POOL.getCurrentValuesWithObjectID(bankVersionID);
    }

    public static boolean isFixedAcnt(String accNo) {
        // Reads the account type through BankAcntPropertyConfig rather than BANK_ACC_TYPE. A null
        // or empty type gives false; otherwise the value is trimmed and compared ignoring case, so
        // " Fixed " counts as fixed.
        String acntType = BankAcntPropertyConfig.getAccType(accNo);
        if (StrUtil.isEmpty(acntType)) {
            return false;
        }
        return "fixed".equalsIgnoreCase(acntType.trim());
    }

    public static String getAccNoType(String accNo) {
        // Reads BANK_ACC_TYPE directly by account number and, unlike isFixedAcnt, returns the
        // value untrimmed.
        return BANK_ACC_TYPE.getCurrentValueWithObjectID(accNo);
    }

    public static void specialAccNoTypeMl(List<PropertyConfigItem> list, List<MultiLangEnumBridge> sourceNames,List<String> sourceValues){
        // Builds a replacement account-type item from the caller's labels and values, keeping
        // BANK_ACC_TYPE's key, multilingual name and description, account-level flag and required
        // flag. The default stays "normal" whatever sourceValues holds.
        PropertyConfigItem BANK_ACC_TYPE_COPY = PropertyConfigItem.builder()
                .key(BANK_ACC_TYPE.getKey())
                .mlName(BANK_ACC_TYPE.getMlName())
                .mlDesc(BANK_ACC_TYPE.getMlDesc())
                .mlSourceNames(sourceNames)
                .sourceValues(sourceValues)
                .defaultValues(Lists.newArrayList("normal"))
                .isAccNo(BANK_ACC_TYPE.isAccNo())
                .mustInput(BANK_ACC_TYPE.isMustInput())
                .build();
        // Removes the original, which does nothing if it is absent, then inserts the copy at index
        // 0 so account type leads the list; the list must be mutable.
        list.remove(BANK_ACC_TYPE);
        list.add(0, BANK_ACC_TYPE_COPY);
    }

    public static void specialAccNoType(List<PropertyConfigItem> list, List<String> sourceNames,List<String> sourceValues) {
        // Plain-string twin of specialAccNoTypeMl: it copies name and desc instead of the
        // multilingual name and description.
        PropertyConfigItem BANK_ACC_TYPE_COPY = PropertyConfigItem.builder()
                .key(BANK_ACC_TYPE.getKey())
                .name(BANK_ACC_TYPE.getName())
                .desc(BANK_ACC_TYPE.getDesc())
                .sourceNames(sourceNames)
                .sourceValues(sourceValues)
                .defaultValues(Lists.newArrayList("normal"))
                .isAccNo(BANK_ACC_TYPE.isAccNo())
                .mustInput(BANK_ACC_TYPE.isMustInput())
                .build();
        // Same replacement as above: the original is dropped if present, and the copy goes first.
        list.remove(BANK_ACC_TYPE);
        list.add(0, BANK_ACC_TYPE_COPY);
    }

    public static void removePropertyConfigItemByKey(List<PropertyConfigItem> list, String name) {
        // Removing through the iterator deletes every matching item in one pass without a
        // ConcurrentModificationException. Objects.equals lets a null name remove items whose key
        // is null; with no match, the list is unchanged.
        Iterator<PropertyConfigItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            PropertyConfigItem propertyConfigItem = iterator.next();
            if (Objects.equals(propertyConfigItem.getKey(), name)) {
                iterator.remove();
            }
        }
    }

}
