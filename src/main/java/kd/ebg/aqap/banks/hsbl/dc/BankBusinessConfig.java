/*
 * Declares the configurable settings for the HSBL_DC bank channel and the static accessors that
 * other code uses to read them. Each setting is a PropertyConfigItem built once in a static field.
 * getAllPropertyConfigItems lists those fields, plus the inherited additional items, so the
 * framework can present them. Items flagged isAccNo(true) are read through
 * getCurrentValueWithObjectID with an account number, so each account can hold its own value. The
 * other items are read with getCurrentValue, which takes no account. The numeric and boolean
 * getters turn the stored strings into typed values, with fallbacks.
 */
package kd.ebg.aqap.banks.hsbl.dc;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.log.EBGLogger;

/**
 * 恒生银行个性化业务配置。
 */
public class BankBusinessConfig extends BankPropertyConfig {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(BankBusinessConfig.class);
    /**
     * 付款合同编号
     */
    public static final PropertyConfigItem HSBL_DBRT_ID = PropertyConfigItem.builder().key("hsbl_dbrt_id")
            .mlName(new MultiLangEnumBridge("付款合同编号", "BankBusinessConfig_0", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("ACH付款合同编号，多个编号使用逗号分隔", "BankBusinessConfig_1", "ebg-aqap-banks-hsbl-dc")))
            .isAccNo(true).build();

    /**
     * The same resource key, BankBusinessConfig_2, serves as both name and description, so editing
     * that text changes both. Unlike the item above, this key is upper case; keys are used exactly
     * as written.
     */
    public static final PropertyConfigItem HSBL_DC_BICCODE = PropertyConfigItem.builder().key("HSBL_DC_BICCODE")
            .mlName(new MultiLangEnumBridge("付款银行BIC SWIFT CODE", "BankBusinessConfig_2", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款银行BIC SWIFT CODE", "BankBusinessConfig_2", "ebg-aqap-banks-hsbl-dc"))).isAccNo(true).build();

    /**
     * Unlike the other per-account items, this one carries a fixed default bank name in
     * defaultValues.
     */
    public static final PropertyConfigItem HSBL_DC_BANKNAME = PropertyConfigItem.builder().key("HSBL_DC_BANKNAME")
            .mlName(new MultiLangEnumBridge("付款银行名称", "BankBusinessConfig_3", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款银行名称", "BankBusinessConfig_3", "ebg-aqap-banks-hsbl-dc"))).isAccNo(true)
            .defaultValues(Lists.newArrayList("THE HONGKONG AND SHANGHAI BANKING CORPORATION LTD")).build();

    /**
     * This is a per-account value, read only through getBankCity(accNo).
     */
    public static final PropertyConfigItem HSBL_DC_BANKCITY = PropertyConfigItem.builder().key("HSBL_DC_BANKCITY")
            .mlName(new MultiLangEnumBridge("付款银行城市", "BankBusinessConfig_4", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款银行城市", "BankBusinessConfig_4", "ebg-aqap-banks-hsbl-dc"))).isAccNo(true).build();

    /**
     * The English name of the paying company is kept per account and read through
     * getPayCompanyName(accNo).
     */
    public static final PropertyConfigItem HSBL_DC_PAY_COMPANY_ACNT = PropertyConfigItem.builder().key("HSBL_DC_PAY_COMPANY_ACNT")
            .mlName(new MultiLangEnumBridge("付款公司名称（英文）", "BankBusinessConfig_5", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款公司名称（英文）", "BankBusinessConfig_5", "ebg-aqap-banks-hsbl-dc"))).isAccNo(true).build();

    /**
     * The paying company's English street name is kept per account and read through
     * getPayStreetName(accNo).
     */
    public static final PropertyConfigItem HSBL_DC_PAY_COMPANY_STREET_ACNT = PropertyConfigItem.builder().key("HSBL_DC_PAY_COMPANY_STREET_ACNT")
            .mlName(new MultiLangEnumBridge("付款公司街道名称（英文）", "BankBusinessConfig_6", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款公司街道名称（英文）", "BankBusinessConfig_6", "ebg-aqap-banks-hsbl-dc"))).isAccNo(true).build();

    /**
     * The display name and the description use different resource keys, _7 and _8, so their texts
     * can differ.
     */
    public static final PropertyConfigItem HSBL_DC_ACNT_NAME = PropertyConfigItem.builder().key("HSBL_DC_ACNT_NAME")
            .mlName(new MultiLangEnumBridge("付款账户名", "BankBusinessConfig_7", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("付款账户名（英文）", "BankBusinessConfig_8", "ebg-aqap-banks-hsbl-dc"))).isAccNo(true).build();

    /**
     * 付款文件包含的付款笔数上限
     */
    private static final PropertyConfigItem HSBL_DC_BATCH_NUMBER = PropertyConfigItem.builder()
            .key("HSBL_DC_BATCH_NUMBER")
            .mlName(new MultiLangEnumBridge("付款文件包含的付款笔数上限", "BankBusinessConfig_9", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("批量支付(BATCH_PAY)的付款文件中可包含的付款笔数上限。", "BankBusinessConfig_10", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("配置该参数后，银企平台将按照配置值设置批次大小。", "BankBusinessConfig_11", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("不设置则默认100", "BankBusinessConfig_12", "ebg-aqap-banks-hsbl-dc")
                    ))
            .defaultValues(Lists.newArrayList("100")).set2Integer().build();

    /**
     * 付款状态超时时间
     */
    private static final PropertyConfigItem HSBL_DC_PAY_STATE_TIMEOUT = PropertyConfigItem.builder()
            .key("HSBL_DC_PAY_STATE_TIMEOUT")
            .mlName(new MultiLangEnumBridge("付款状态超时时间", "BankBusinessConfig_13", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款提交超过配置的时间未得到银行响应，将付款状态置为交易未确认。", "BankBusinessConfig_38", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("配置大于0的数字，单位：小时。不设置则不修改交易状态", "BankBusinessConfig_39", "ebg-aqap-banks-hsbl-dc")
            ))
            .set2Integer().build();


    /**
     * 用户与银行签定的协议
     */
    public static final PropertyConfigItem HSBL_DC_PAY_PROTOCOL = PropertyConfigItem.builder()
            .key("HSBL_DC_PAY_PROTOCOL")
            .mlName(new MultiLangEnumBridge("用户与银行签订的协议", "BankBusinessConfig_16", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("用户使用的协议，如AUTH", "BankBusinessConfig_17", "ebg-aqap-banks-hsbl-dc")))
            .build();


    /**
     * 查询余额方式选择
     */
    public static final PropertyConfigItem HSBL_DC_BALANCE_MENTHOD = PropertyConfigItem.builder()
            .key("HSBL_DC_BALANCE_MENTHOD")
            .mlName(new MultiLangEnumBridge("查询余额方式", "BankBusinessConfig_18", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("查询余额方式（修改后需重启生效）", "BankBusinessConfig_40", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("1)文件格式：使用MT940或MT942文件交互，银行推送文件后才有数据，默认方式", "BankBusinessConfig_41", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("2)API：使用API接口，实时查询", "BankBusinessConfig_42", "ebg-aqap-banks-hsbl-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("文件格式", "BankBusinessConfig_22", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("API接口", "BankBusinessConfig_49", "ebg-aqap-banks-hsbl-dc")
            ))
            .sourceValues(Lists.newArrayList("FILE", "API"))
            .defaultValues(Lists.newArrayList("FILE")).mustInput(true).build();


    /**
     * 查询交易明细方式选择
     */
    public static final PropertyConfigItem HSBL_DC_DETAIL_MENTHOD = PropertyConfigItem.builder()
            .key("HSBL_DC_DETAIL_MENTHOD")
            .mlName(new MultiLangEnumBridge("查询交易明细方式", "BankBusinessConfig_23", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("查询交易明细方式（修改后需重启生效）", "BankBusinessConfig_43", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("1)文件格式：使用MT940或MT942文件交互，银行推送文件后才有数据，默认方式", "BankBusinessConfig_41", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("2)API：使用API接口，实时查询", "BankBusinessConfig_42", "ebg-aqap-banks-hsbl-dc")
            ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("文件格式", "BankBusinessConfig_22", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("API接口", "BankBusinessConfig_49", "ebg-aqap-banks-hsbl-dc")
            ))
            .sourceValues(Lists.newArrayList("FILE", "API"))
            .defaultValues(Lists.newArrayList("FILE")).mustInput(true).build();

    /**
     * 境内支付上送方式
     */
    public static final PropertyConfigItem HSBL_DC_BORDER_MENTHOD = PropertyConfigItem.builder()
            .key("HSBL_DC_BORDER_MENTHOD")
            .mlName(new MultiLangEnumBridge("境内支付上送方式", "BankBusinessConfig_25", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("境内支付文件上送方式选择：", "BankBusinessConfig_44", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("注：xml文件目前只支持人民币业务，不支持外币", "BankBusinessConfig_45", "ebg-aqap-banks-hsbl-dc")
                    ))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("xml文件", "BankBusinessConfig_28", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("iFile文件", "BankBusinessConfig_29", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("API接口", "BankBusinessConfig_30", "ebg-aqap-banks-hsbl-dc")
            ))
            .sourceValues(Lists.newArrayList("xml", "iFile", "api"))
            .defaultValues(Lists.newArrayList("iFile")).build();

    /**
     * 付款流水取值选择
     */
    public static final PropertyConfigItem HSBL_DC_DETAIL_NO = PropertyConfigItem.builder()
            .key("HSBL_DC_DETAIL_NO")
            .mlName(new MultiLangEnumBridge("付款流水号取值选择", "BankBusinessConfig_31", "ebg-aqap-banks-hsbl-dc"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("付款流水号是否由银企云平台自动生成：", "BankBusinessConfig_46", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("1)是：由银企云平台生成的8位唯一流水号，默认方式", "BankBusinessConfig_47", "ebg-aqap-banks-hsbl-dc"),
                    new MultiLangEnumBridge("2)否：由星瀚生成的付款单编号，主要用于回写在付款通知单上的'客户参考编号'", "BankBusinessConfig_48", "ebg-aqap-banks-hsbl-dc")
            ))
            .mlSourceNames(BankBusinessConfig.mlTrueFalseCN).sourceValues(BankBusinessConfig.trueFalseEN)
            .defaultValues(BankBusinessConfig.defaultTrue).mustInput(true).build();

    /**
     * Returns a constant identifier for this bank configuration.
     */
    public String getBankVersionID() {
        return "HSBL_DC";
    }

    /**
     * Each item must appear in this list to be exposed, including the two private items, batch
     * size and pay-state timeout, which have no other public reference. A new field added to the
     * class is left out unless it is also added here.
     */
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> propertyConfigItems = Lists.newArrayList(
                HSBL_DBRT_ID,
                HSBL_DC_BICCODE,
                HSBL_DC_BANKNAME,
                HSBL_DC_BANKCITY,
                HSBL_DC_PAY_COMPANY_ACNT,
                HSBL_DC_PAY_COMPANY_STREET_ACNT,
                HSBL_DC_ACNT_NAME,
                HSBL_DC_BATCH_NUMBER,
                HSBL_DC_PAY_STATE_TIMEOUT,
                HSBL_DC_PAY_PROTOCOL,
                HSBL_DC_BALANCE_MENTHOD,
                HSBL_DC_DETAIL_MENTHOD,
                HSBL_DC_BORDER_MENTHOD,
                HSBL_DC_DETAIL_NO
        );
        // The inherited additional items are appended after the 14 bank-specific ones, so the
        // bank's own items come first in the result.
        propertyConfigItems.addAll(getBankAddtionalPropertyConfigItems());//附加属性
        return propertyConfigItems;
    }


    /**
     * Returns a hard-coded true; no account or configuration value affects it.
     */
    public boolean isForeignBank() {
        return true;
    }

    /**
     * Uses the same resource key, BankBusinessConfig_37, as getConfigDesc, so the name and the
     * description always show the same text.
     */
    public String getConfigName() {
        return ResManager.loadKDString("恒生银行配置", "BankBusinessConfig_37", "ebg-aqap-banks-hsbl-dc");
    }

    public String getConfigDesc() {
        return ResManager.loadKDString("恒生银行配置", "BankBusinessConfig_37", "ebg-aqap-banks-hsbl-dc");
    }

    /**
     * Returns the comma-separated debtor IDs configured for the given account as an array.
     */
    public static String[] getDbtrId(String accNo) {
        String id = HSBL_DBRT_ID.getCurrentValueWithObjectID(accNo);
        // Splits on bare commas without trimming, so "A1,B2" gives ["A1","B2"] and "A1, B2" gives
        // ["A1"," B2"].
        return id.split(",");
    }

    /**
     * 获取批次
     */
    public static int getBatchNumber() {
        // The stored string is parsed on each call rather than cached, so a changed value is
        // picked up on the next call.
        String config = HSBL_DC_BATCH_NUMBER.getCurrentValue();
        // A null or empty value skips parsing and falls through to the default of 100, the same
        // value the item declares in defaultValues.
        if (null != config && config.length() > 0) {
            try {
                int batchNumber = Integer.parseInt(config);
                return batchNumber;
            } catch (NumberFormatException e) {
                // Non-numeric text such as "abc" also yields 100 instead of propagating the
                // exception.
                return 100;
            }
        }
        return 100;
    }


    /**
     * 获取支付状态超时时间
     */
    public static int getPayStateTimeout() {
        // Reads the timeout in hours; the item has no default value.
        String config = HSBL_DC_PAY_STATE_TIMEOUT.getCurrentValue();
        // Zero is the "not set" result that isPayStateTimeout treats as disabled.
        int timeout = 0;
        if (null != config && config.length() > 0) {
            try {
                // Only positive numbers are kept: "48" gives 48, while "0", "-3" or "abc" leave
                // timeout at 0.
                if (Integer.parseInt(config) > 0) {
                    timeout = Integer.parseInt(config);
                }
            } catch (NumberFormatException e) {
                // 非数字配置按未设置处理
            }
        }
        return timeout;
    }

    /**
     * 标识付款是否超时
     */
    public static boolean isPayStateTimeout(Date submitSuccessTime) {
        // Because a missing, non-positive or non-numeric setting returns 0, any of them switches
        // the check off.
        int payStateTimeout = getPayStateTimeout();
        if (payStateTimeout <= 0) {
            return false;
        }
        // Converts hours to milliseconds in long arithmetic, since the 60L operand avoids int
        // overflow. For example, 24 hours adds 24*3600000 = 86,400,000 ms to the submit time.
        Date deadlineTime = new Date(submitSuccessTime.getTime() + (payStateTimeout * 60L * 60 * 1000));
        // True only once the current time is strictly past the deadline, so a submission made at
        // 10:00 with a 2-hour timeout is reported as timed out only after 12:00.
        return deadlineTime.before(new Date());
    }

    /**
     * 获取支付协议类型
     */
    public static String getPayProtocol() {
        // Returns the raw protocol string with no parsing or default; the description gives AUTH
        // as an example.
        return HSBL_DC_PAY_PROTOCOL.getCurrentValue();
    }


    /**
     * 查询余额方式，FILE为文件方式，API为API方式
     */
    public static String getBalanceMethod() {
        // Returns the stored string unchanged. The allowed values are the upper-case "FILE" and
        // "API", and "FILE" is the default.
        return HSBL_DC_BALANCE_MENTHOD.getCurrentValue();
    }

    /**
     * 查询交易明细方式，FILE为文件方式，API为API方式
     */
    public static String getDetailMethod() {
        // Uses the same allowed values and default as getBalanceMethod, and its description shares
        // resource keys _41 and _42 with that item.
        return HSBL_DC_DETAIL_MENTHOD.getCurrentValue();
    }

    /**
     * 标识是否给银行上送星瀚端付款单编号，还是使用银企云平台生成的流水号
     */
    public static boolean isChooseEBG() {
        // Boolean.parseBoolean yields true only for the text "true", ignoring case; null or any
        // other text gives false. So true means the platform-generated serial number is sent, per
        // the item's description.
        return Boolean.parseBoolean(HSBL_DC_DETAIL_NO.getCurrentValue());
    }

    /**
     * 获取BICCODE
     */
    public static String getBicCode(String accNo) {
        // The BIC is looked up per account, so different payer accounts can each have their own
        // code.
        return HSBL_DC_BICCODE.getCurrentValueWithObjectID(accNo);
    }


    /**
     * 获取银行名称
     */
    public static String getBankName(String accNo) {
        // Reads the per-account bank name; the item declares a default in defaultValues.
        return HSBL_DC_BANKNAME.getCurrentValueWithObjectID(accNo);
    }

    /**
     * 获取银行城市
     */
    public static String getBankCity(String accNo) {
        // Reads the per-account bank city; the item declares no default value.
        return HSBL_DC_BANKCITY.getCurrentValueWithObjectID(accNo);
    }

    /**
     * 获取境内支付的上送方式
     */
    public static String getBorderPay() {
        // The allowed values are lower-case or mixed-case, "xml", "iFile" and "api", unlike the
        // upper-case "API" of the query methods, so string comparisons must match this exact
        // casing. The default is "iFile".
        return HSBL_DC_BORDER_MENTHOD.getCurrentValue();
    }


    /**
     * 获取付款公司名称
     */
    public static String getPayCompanyName(String accNo) {
        // Reads the per-account English company name.
        return HSBL_DC_PAY_COMPANY_ACNT.getCurrentValueWithObjectID(accNo);
    }

    /**
     * 获取付款公司街道名称
     */
    public static String getPayStreetName(String accNo) {
        // Reads the per-account English street name of the paying company.
        return HSBL_DC_PAY_COMPANY_STREET_ACNT.getCurrentValueWithObjectID(accNo);
    }

    /**
     * 获取付款账户名
     */
    public static String getAcntName(String accNo) {
        // Reads the per-account English account name.
        return HSBL_DC_ACNT_NAME.getCurrentValueWithObjectID(accNo);
    }
}
