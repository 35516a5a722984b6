/*
 * Adds two per-account settings for ABC_ECNY accounts, wallet type and wallet level, to the shared
 * bank properties, and lets callers read them by account number. Both items are static, so the
 * static helpers read them without an instance, and getAllPropertyConfigItems appends them after
 * the base items.
 */
package kd.ebg.aqap.banks.abc.ecny;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The metadata class returns a new instance of this from getPropertyConfig, which is how the
 * wallet items reach the configuration.
 */
public class BankBusinessConfig extends BankPropertyConfig {
    protected final Logger logger = LoggerFactory.getLogger(BankBusinessConfig.class);


    /**
     * Wallet type, required for each account; the four codes pair by position with the four names,
     * and WT09, the corporate wallet, is the default.
     */
    private static final PropertyConfigItem abc_ecny_accType = PropertyConfigItem.builder()
            .key("abc_ecny_accType")
            .mlName(new MultiLangEnumBridge("钱包类型", "BankBusinessConfig_0", "ebg-aqap-banks-abc-ecny"))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("个人钱包", "BankBusinessConfig_1", "ebg-aqap-banks-abc-ecny"),
                    new MultiLangEnumBridge("个人子钱包", "BankBusinessConfig_2", "ebg-aqap-banks-abc-ecny"),
                    new MultiLangEnumBridge("对公钱包", "BankBusinessConfig_3", "ebg-aqap-banks-abc-ecny"),
                    new MultiLangEnumBridge("对公子钱包", "BankBusinessConfig_4", "ebg-aqap-banks-abc-ecny")))
            .sourceValues(Lists.newArrayList("WT01", "WT02" , "WT09", "WT10"))
            .defaultValues(Lists.newArrayList("WT09"))
            .isAccNo(true)
            .mustInput(true)
            .isHideForForeignBank(true)
            .build();

    /**
     * Wallet level, also required per account; WL01 to WL04 stand for levels one to four,
     * defaulting to WL01.
     */
    private final static PropertyConfigItem abc_ecny_accLevel = PropertyConfigItem.builder()
            .key("abc_ecny_accLevel")
            .mlName(new MultiLangEnumBridge("钱包种类", "BankBusinessConfig_5", "ebg-aqap-banks-abc-ecny"))
            .mlSourceNames(Lists.newArrayList(
                    new MultiLangEnumBridge("一类钱包", "BankBusinessConfig_6", "ebg-aqap-banks-abc-ecny"),
                    new MultiLangEnumBridge("二类钱包", "BankBusinessConfig_7", "ebg-aqap-banks-abc-ecny"),
                    new MultiLangEnumBridge("三类钱包", "BankBusinessConfig_8", "ebg-aqap-banks-abc-ecny"),
                    new MultiLangEnumBridge("四类钱包", "BankBusinessConfig_9", "ebg-aqap-banks-abc-ecny")))
            .sourceValues(Lists.newArrayList("WL01", "WL02" , "WL03", "WL04"))
            .defaultValues(Lists.newArrayList("WL01"))
            .isAccNo(true)
            .mustInput(true)
            .isHideForForeignBank(true)
            .build();


    /**
     * @param accNo 账号
     * @return true:钱包类型为个人子钱包或对公子钱包
     */
    public static boolean isEcnyAccno(String accNo) {
        //钱包类型 WT01：个人钱包, WT02：个人子钱包, WT09：对公钱包, WT10：对公子钱包
        return "WT02".equals(abc_ecny_accType.getCurrentValueWithObjectID(accNo)) || "WT10".equals(abc_ecny_accType.getCurrentValueWithObjectID(accNo));
    }

    /**
     * Returns the raw stored code, not a display name; for example, an account set to WT09 yields
     * WT09.
     */
    public static String getAccType(String accNo) {
        //钱包类型 WT01：个人钱包, WT02：个人子钱包, WT09：对公钱包, WT10：对公子钱包
        return abc_ecny_accType.getCurrentValueWithObjectID(accNo);
    }

    /**
     * Like getAccType, returns the level code set for this account, such as WL01.
     */
    public static String getAccLevel(String accNo) {
        //钱包种类  WL01 ：一类钱包， WL02 ：二类钱包， WL03 ：三类钱包， WL04 ：四类钱包
        return abc_ecny_accLevel.getCurrentValueWithObjectID(accNo);
    }

    @Override
    public String getBankVersionID() {
        return "ABC_ECNY";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The framework's base additional items come first, requested with all three flags false,
        // then the two wallet items are added at the end.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false, false);
        list.addAll(Lists.newArrayList(abc_ecny_accType, abc_ecny_accLevel));
        return list;
    }
}
