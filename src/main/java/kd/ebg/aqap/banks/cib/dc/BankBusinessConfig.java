/*
 * Declares the configurable business parameters for the CIB_DC bank version. Each parameter is a
 * static PropertyConfigItem with a key, multilingual name and help text, selectable values and a
 * default. Static accessors read each item's current value and turn it into a string or a boolean
 * switch for calling code. Three items are kept per account (merchant number, firm code, contract
 * number); their accessors look the value up by account number and throw a service exception when
 * nothing is maintained. getAllPropertyConfigItems collects the exposed items, together with the
 * inherited additional items and the account-type choices, into one list.
 */
package kd.ebg.aqap.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * All items are static final fields, so each is built once during class initialization and shared
 * by every instance. Instances only matter for the two overridden methods; everything else is
 * reached through static accessors.
 */
public class BankBusinessConfig extends BankPropertyConfig
{

    /**
     * 银行版本
     */
    @Override
    public String getBankVersionID()
    {
        // Returns a constant, so every instance reports the same version identifier regardless of
        // any configured parameter value.
        return "CIB_DC";
    }

    /**
     * Yes/no switch built from the inherited false/true option lists, with the inherited false
     * default, so a fresh setup adds no KD mark. It is marked mustInput, so a value must be
     * present, and isAddKDFlagToPay reads it as a boolean.
     */
    private static final PropertyConfigItem cib_dc_isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("cib_dc_isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_0", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别星禾的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):", "BankBusinessConfig_60", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)否 ：摘要不加入KD标记.默认方式;", "BankBusinessConfig_61", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBusinessConfig_62", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(mlFalseTrueCN).sourceValues(falseTrueEN).defaultValues(defaultFalse)
            .mustInput(Boolean.TRUE)
            .build();

    /**
     * 批扣业务的收款单位的'单位编号'(按账号配置)
     */
    private static final PropertyConfigItem FIRMCODE = PropertyConfigItem.builder()
            .key("firm_code")
            .mlName(new MultiLangEnumBridge("批扣业务的收款单位的'单位编号'", "BankBusinessConfig_4", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("收款单位必须开通企业网上银行服务，且须到开户行办理相关委托收款手续，获取在我行系统内的托收单位编码与业务名称,才能做批扣业务.", "BankBusinessConfig_5", "ebg-aqap-banks-cib-dc")))
            .defaultValues(Lists.newArrayList())
            .isAccNo(true)
            .build();
    
    /**
     * 批扣业务的付款方的'合同号'(按账号配置)
     */
    private static final PropertyConfigItem CONTRACTID = PropertyConfigItem.builder()
            .key("contract_id")
            .mlName(new MultiLangEnumBridge("批扣业务的付款方的'合同号'", "BankBusinessConfig_6", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款方必须在各自开户行进行委托业务关系登记，并将登记产生的多方协议号或合同号通知收款方;收款方在此进行合同号的维护,才能做批扣业务.", "BankBusinessConfig_7", "ebg-aqap-banks-cib-dc")))
            .defaultValues(Lists.newArrayList())
            .isAccNo(true)
            .build();

    /**
     * 代发其他接口的'商户号'(按账号配置)
     */
    private static final PropertyConfigItem MRCHNO = PropertyConfigItem.builder()
            .key("mrchno")
            .mlName(new MultiLangEnumBridge("代发其他接口的的'商户号'", "BankBusinessConfig_8", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发其他接口的的'商户号',做代发其他业务时此项必填", "BankBusinessConfig_9", "ebg-aqap-banks-cib-dc")))
            .defaultValues(Lists.newArrayList())
            .isAccNo(true)
            .build();
    /**
     * 回单获取方式
     */
    private static final PropertyConfigItem CIB_DC_RECEIPT_FORMAT = PropertyConfigItem.builder()
            .key("RECEIPT_FORMAT")
            .mlName(new MultiLangEnumBridge("回单获取方式", "BankBusinessConfig_16", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("获取回单选用的方式:", "BankBusinessConfig_66", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)报文：通过XML报文获取回单信息通过套打模板生成，默认方式", "BankBusinessConfig_67", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)文件：通过获取银行推送的回单zip文件包获取，需要使用星禾银企电子回单系统。", "BankBusinessConfig_68", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("报文", "BankBusinessConfig_20", "ebg-aqap-banks-cib-dc"), new MultiLangEnumBridge("文件", "BankBusinessConfig_21", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("XML", "FILE"))
            .defaultValues(Lists.newArrayList("FILE"))
            .type(BankPropertyConfigType.RECEIPT_PARAM.getName())
            .build();

    /**
     * 代发工资接口： 代发工资接口的选择
     */
    private static final PropertyConfigItem CIB_DC_SALARY_INTERFACE = PropertyConfigItem.builder()
            .key("cib_dc_salary_interface")
            .mlName(new MultiLangEnumBridge("代发工资接口选择", "BankBusinessConfig_22", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发工资接口选择:", "BankBusinessConfig_69", "ebg-aqap-banks-cib-dc"),
                            new MultiLangEnumBridge("1)工资发放（RPAYOFFTRNRQ），默认方式", "BankBusinessConfig_70", "ebg-aqap-banks-cib-dc"),
                            new MultiLangEnumBridge("2)异步代发工资（ASYNPAYOFFTRNRQ）", "BankBusinessConfig_71", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("工资发放（RPAYOFFTRNRQ）", "BankBusinessConfig_26", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("异步代发工资（ASYNPAYOFFTRNRQ）", "BankBusinessConfig_27", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("RPAYOFFTRNRQ", "ASYNPAYOFFTRNRQ"))
            .defaultValues(Lists.newArrayList("RPAYOFFTRNRQ"))
            .mustInput(Boolean.TRUE)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .build();

    /**
     * 划拨支付接口选择 项
     */
    private static final PropertyConfigItem CIB_DC_ALLOCATION = PropertyConfigItem.builder()
            .key("cib_dc_allocation")
            .mlName(new MultiLangEnumBridge("划拨支付接口选择", "BankBusinessConfig_10", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("划拨支付接口选择:", "BankBusinessConfig_63", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)划拨集团支付接口：XPMTTRNRQ，默认方式", "BankBusinessConfig_64", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)划拨选择转账汇款接口：XFERTRNRQ", "BankBusinessConfig_65", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("划拨集团支付接口", "BankBusinessConfig_14", "ebg-aqap-banks-cib-dc"), new MultiLangEnumBridge("划拨选择转账汇款接口", "BankBusinessConfig_15", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("XPMTTRNRQ", "XFERTRNRQ"))
            .defaultValues(Lists.newArrayList("XPMTTRNRQ"))
            .mustInput(Boolean.TRUE)
            .build();
    /**
     * 关联接口 的名称
     */
    private static final PropertyConfigItem cib_dc_SALARY_SELECT = PropertyConfigItem.builder()
            .key("SALARY_SELECT")
            .mlName(new MultiLangEnumBridge("关联接口", "BankBusinessConfig_28", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("已对接的代发业务接口:", "BankBusinessConfig_29", "ebg-aqap-banks-cib-dc"),
            		new MultiLangEnumBridge("1)代发工资(RPAYOFFTRNRQ);", "BankBusinessConfig_72", "ebg-aqap-banks-cib-dc")
            		))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("代发工资(RPAYOFFTRNRQ)", "BankBusinessConfig_31", "ebg-aqap-banks-cib-dc"), new MultiLangEnumBridge("异步代发工资(ASYNPAYOFFTRNRQ)", "BankBusinessConfig_32", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("(RPAYOFFTRNRQ)", "(ASYNPAYOFFTRNRQ)"))
            .defaultValues(Lists.newArrayList("(RPAYOFFTRNRQ)"))
            .mustInput(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();
    /**
     * 是否支持同行代发工资 项
     */
    private static final PropertyConfigItem cib_dc_SALARY_SAME_BANK = PropertyConfigItem.builder()
            .key("SALARY_SAME_BANK")
            .mlName(new MultiLangEnumBridge("是否支持同行代发工资", "BankBusinessConfig_33", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持同行代发工资:", "BankBusinessConfig_34", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_73", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_74", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * 是否支持跨行代发工资 项
     */
    private static final PropertyConfigItem cib_dc_SALARY_OTHER_BANK = PropertyConfigItem.builder()
            .key("SALARY_OTHER_BANK")
            .mlName(new MultiLangEnumBridge("是否支持跨行代发工资", "BankBusinessConfig_37", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("是否支持跨行代发工资:", "BankBusinessConfig_38", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)是;", "BankBusinessConfig_73", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)否;", "BankBusinessConfig_74", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(mlTrueFalseCN).sourceValues(trueFalseEN).defaultValues(defaultTrue)
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * 每批笔数 项
     */
    private static final PropertyConfigItem cib_dc_SALARY_BATCH_SIZE = PropertyConfigItem.builder()
            .key("SALARY_BATCH_SIZE")
            .mlName(new MultiLangEnumBridge("每批笔数", "BankBusinessConfig_39", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("代发接口每个批次支持的笔数。", "BankBusinessConfig_40", "ebg-aqap-banks-cib-dc")))
            .sourceNames(Lists.newArrayList("100"))
            .sourceValues(Lists.newArrayList("100"))
            .defaultValues(Lists.newArrayList("100"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * 银企交易明细是否汇总一条明细项
     */
    private static final PropertyConfigItem cib_dc_SALARY_DETAIL = PropertyConfigItem.builder()
            .key("SALARY_DETAIL")
            .mlName(new MultiLangEnumBridge("银企交易明细是否汇总一条明细", "BankBusinessConfig_41", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银企交易明细是否汇总一条明细:", "BankBusinessConfig_42", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_43", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("tobeAdd"))
            .defaultValues(Lists.newArrayList("tobeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * 网银交易明细是否汇总一条明细项
     */
    private static final PropertyConfigItem cib_dc_SALARY_DETAIL_BANK = PropertyConfigItem.builder()
            .key("SALARY_DETAIL_BANK")
            .mlName(new MultiLangEnumBridge("网银交易明细是否汇总一条明细", "BankBusinessConfig_44", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("网银交易明细是否汇总一条明细:", "BankBusinessConfig_45", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("待补充", "BankBusinessConfig_43", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("tobeAdd"))
            .defaultValues(Lists.newArrayList("tobeAdd"))
            .readonly(true)
            .type(BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName())
            .build();

    /**
     * 银票出票方式:在线融资出票或普通出票
     */
    private static final PropertyConfigItem CIB_DC_ISONLINE = PropertyConfigItem.builder()
            .mlName(new MultiLangEnumBridge("银票出票方式", "BankBusinessConfig_46", "ebg-aqap-banks-cib-dc"))
            .key("CIB_DC_ISONLINE")
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("银票出票方式:", "BankBusinessConfig_75", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)在线融资出票", "BankBusinessConfig_76", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)普通出票，默认采用", "BankBusinessConfig_77", "ebg-aqap-banks-cib-dc"))) // 帮助信息
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("在线融资出票", "BankBusinessConfig_50", "ebg-aqap-banks-cib-dc"), new MultiLangEnumBridge("普通出票", "BankBusinessConfig_51", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("online", "normal"))
            .defaultValues(Lists.newArrayList("normal"))
            .type(BankPropertyConfigType.NOTE_PARAM.getName())
            .build();

    /**
     * 回单获取方式
     */
    public static String getReceiptFormat()
    {
        // Returns the stored choice for the receipt item. The choices are XML or FILE, and FILE is
        // the default when nothing has been changed; isReceiptMethod builds on this value.
        return CIB_DC_RECEIPT_FORMAT.getCurrentValue();
    }

    /**
     * 通过付款方账号获取其 对应的'商户号'
     */
    public static String getMrchnoByAcnt(String accNo) throws EBServiceException
    {
        // MRCHNO is built with isAccNo(true) and an empty default list, so its value is stored per
        // account and fetched here with the payer account number as the object ID. An account that
        // was never maintained has no merchant number of its own.
        String mrchno = MRCHNO.getCurrentValueWithObjectID(accNo);
        // The emptiness check rejects a missing value and a blank one alike, so no request for the
        // other-payroll interface goes out without a merchant number.
        if (StringUtils.isEmpty(mrchno)) {
            // The localized message is loaded by resource key and the account number is filled
            // into its single %s placeholder. The caller gets an EBServiceException naming the
            // account rather than a null or empty string.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("代发其他：付款方账号[%s]对应的'商户号'为空,请进行维护.", "BankBusinessConfig_52", "ebg-aqap-banks-cib-dc"), accNo));
        }
        // Reached only when a non-empty merchant number was found for this account.
        return mrchno;
    }

    /**
     * 通过委托收款方的账号获取其 对应的'单位编号'
     */
    public static String getFirmCodeByAcnt(String accNo) throws EBServiceException
    {
        // The firm code for batch-debit business is keyed by the collecting (payee) account, not
        // the payer. Like the other per-account items, it defaults to an empty list.
        String firmcode = FIRMCODE.getCurrentValueWithObjectID(accNo);
        // Same guard as the merchant number lookup: a batch debit cannot proceed without the
        // payee's firm code, so an empty value stops it here.
        if (StringUtils.isEmpty(firmcode)) {
            // The message identifies the payee (collecting) account by number so the missing firm
            // code can be maintained for that exact account.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("批扣业务付款：获取收款方(委托收款方)账号[%s]对应的'单位编号'为空,请进行维护.", "BankBusinessConfig_54", "ebg-aqap-banks-cib-dc"), accNo));
        }
        // Non-empty firm code for the given payee account.
        return firmcode;
    }

    /**
     * 通过被委托收款方的账号获取其 对应的'合同号'
     */
    public static String getContractIdByAcnt(String accNo) throws EBServiceException
    {
        // The contract number is keyed by the payer (debited) account, the opposite side from the
        // firm code. A batch debit therefore needs both lookups, one per party, to succeed.
        String contractid = CONTRACTID.getCurrentValueWithObjectID(accNo);
        // An empty contract number aborts the batch debit before any request is built.
        if (StringUtils.isEmpty(contractid)) {
            // The message names the payer account whose contract number is missing.
            throw EBExceiptionUtil.serviceException(
                    String.format(ResManager.loadKDString("批扣业务付款：获取付款方（被托收方）账号[%s]对应的'合同号'为空,请进行维护.", "BankBusinessConfig_56", "ebg-aqap-banks-cib-dc"), accNo));
        }
        // Non-empty contract number for the given payer account.
        return contractid;
    }
    /**
     * 支付是否需要进行KD标记
     */
    public static boolean isAddKDFlagToPay() throws EBServiceException
    {
        // Converts the KD-flag item to a boolean. With the default value (false) this returns
        // false, and payment summaries are sent without the KD mark.
        return cib_dc_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    /**
     * 划拨是否选用转账汇款接口(XFERTRNRQ)
     */
    public static boolean isAllocationToCompany()
    {
        // True only when the allocation choice equals XFERTRNRQ, compared ignoring case. With the
        // default XPMTTRNRQ the comparison fails and this returns false, so allocation keeps the
        // group payment interface; choosing XFERTRNRQ returns true and selects the
        // transfer/remittance interface. Calling the equals method on the literal keeps a null
        // value from throwing here.
        return "XFERTRNRQ".equalsIgnoreCase(CIB_DC_ALLOCATION.getCurrentValue());
    }

    /**
     * 回单是否通过XML报文获取
     */
    public static boolean isReceiptMethod()
    {
        // True when receipts come from XML messages. With the default FILE this returns false,
        // meaning receipts are taken from the bank's pushed zip files. The comparison ignores
        // case, but it is called on the stored value itself.
        return getReceiptFormat().equalsIgnoreCase("XML");
    }

    /**
     * Reports whether bank acceptance bills use online-financing issuance rather than normal
     * issuance.
     */
    public static boolean isOnlineRegister()
    {
        // Unlike the allocation and salary checks, this comparison is case-sensitive, so only the
        // exact value "online" returns true. The default "normal" returns false.
        return "online".equals(CIB_DC_ISONLINE.getCurrentValue());
    }

    /**
     * Reports which bank field supplies bizRefNo when transaction details are queried.
     */
    public static boolean isAttachInfo()
    {
        // Returns true for the default ATTACHINFO, meaning bizRefNo takes the bank's transaction
        // serial number. Choosing SRVRTID returns false, meaning the counter serial number is
        // used. The match is case-sensitive.
        return "ATTACHINFO".equals(CIB_DC_NOTENO.getCurrentValue());
    }

    /**
     * 选择新的代发工资接口方式
     */
    public static boolean isChooseNewSalary()
    {
        // True only for ASYNPAYOFFTRNRQ (asynchronous salary payment), compared ignoring case.
        // With the default RPAYOFFTRNRQ this returns false, so payroll uses the standard salary
        // interface.
        return "ASYNPAYOFFTRNRQ".equalsIgnoreCase(CIB_DC_SALARY_INTERFACE.getCurrentValue());
    }

    /**
     * Declared after the methods that read it, which is legal: a static method invoked from
     * outside first triggers class initialization, and all static initializers complete before the
     * method body runs. The item is typed as a balance/detail parameter with ATTACHINFO as the
     * default.
     */
    private static final PropertyConfigItem CIB_DC_NOTENO = PropertyConfigItem.builder()
            .key("CIB_DC_NOTENO")
            .mlName(new MultiLangEnumBridge("业务参考号字段取值", "BankBusinessConfig_80", "ebg-aqap-banks-cib-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("业务参考号字段取值:", "BankBusinessConfig_180", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("1)柜台流水号：查询交易明细时，字段bizRefNo使用银行SRVRTID柜台流水号。", "BankBusinessConfig_81", "ebg-aqap-banks-cib-dc"),
                    new MultiLangEnumBridge("2)银行交易流水号：查询交易明细时，字段bizRefNo使用银行返回的ATTACHINFO银行交易流水号,默认方式。", "BankBusinessConfig_82", "ebg-aqap-banks-cib-dc")))
            .mlSourceNames(Lists.newArrayList(new MultiLangEnumBridge("柜台流水号", "BankBusinessConfig_83", "ebg-aqap-banks-cib-dc"), new MultiLangEnumBridge("银行交易流水号", "BankBusinessConfig_84", "ebg-aqap-banks-cib-dc")))
            .sourceValues(Lists.newArrayList("SRVRTID", "ATTACHINFO"))
            .defaultValues(Lists.newArrayList("ATTACHINFO"))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName())
            .build();

    /**
     * Builds a fresh list on every call. Each call appends the items again to whatever
     * getBankAddtionalPropertyConfigItems returns.
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems()
    {
        // The inherited additional items come first, and this list is then extended in place. It
        // must therefore be a mutable list for addAll to succeed.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems();
        // Appends the per-account items and the switch items read by the static accessors above,
        // after the inherited ones, in the order written.
        list.addAll(Lists.newArrayList(
        		cib_dc_isAddKDFlagToPay,
        		FIRMCODE, CONTRACTID, MRCHNO,
                CIB_DC_ALLOCATION,
                CIB_DC_RECEIPT_FORMAT,
                CIB_DC_ISONLINE,
                CIB_DC_SALARY_INTERFACE,
                CIB_DC_NOTENO));
        // The display names and values are paired by position: the first name maps to "normal",
        // the second to "fixed". Both lists must stay the same length and order, or a name would
        // be paired with the wrong account type.
        specialAccNoTypeMl(list,
                Lists.newArrayList(
                        new MultiLangEnumBridge("普通类", "BankBusinessConfig_58", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge("定期户", "BankBusinessConfig_59", "ebg-aqap-banks-cib-dc")
                ),
                Lists.newArrayList("normal", "fixed"));
        // Returns the combined list: inherited items, the appended items, and whatever
        // specialAccNoTypeMl added or changed.
        return list;
    }
}
