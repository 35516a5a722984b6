/*
 * Declares the four extra properties of the BOC B2E version and the static accessors that service
 * classes use to read them. Two items are set per account, the aggregation flag and the org code,
 * and are read with the account number as object ID. The other two are common yes/no switches.
 * getAllPropertyConfigItems appends all four to the base class's additional items and attaches the
 * account-type choices normal, fixed, notice and cashpool, which CashPoolHelper tests against.
 */
package kd.ebg.aqap.banks.boc.net;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

/**
 * 中国银行网银 B2E 版业务配置：归集户、批量余额查询、账户机构号、前置机交易间隔
 */
public class BankBusinessConfig extends BankPropertyConfig {

    /**
     * Per-account yes/no item, default no. HisBalanceImpl.match excludes accounts set to yes, so
     * their balances are handled by other services.
     */
    private static final PropertyConfigItem BOC_NET_AGGREGATORS_ACNT = PropertyConfigItem.builder()
            .key("BOC_NET_AGGREGATORS_ACNT")
            .mlName(new MultiLangEnumBridge("中银归集专户", "BankBusinessConfig_0", "ebg-aqap-banks-boc-net"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否为中银归集专户:", "BankBusinessConfig_1", "ebg-aqap-banks-boc-net"),
                    new MultiLangEnumBridge("1)是：余额按归集户可用余额接口查询(b2e0050/b2e0051);", "BankBusinessConfig_2", "ebg-aqap-banks-boc-net"),
                    new MultiLangEnumBridge("2)否：余额按普通账户查询，默认方式。", "BankBusinessConfig_3", "ebg-aqap-banks-boc-net")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .isAccNo(true)
            .build();

    /**
     * Common switch, default no; its description limits a batch query to at most 15 accounts.
     */
    private static final PropertyConfigItem BOC_NET_BATCH_BALANCE = PropertyConfigItem.builder()
            .key("BOC_NET_BATCH_BALANCE")
            .mlName(new MultiLangEnumBridge("批量查询余额", "BankBusinessConfig_4", "ebg-aqap-banks-boc-net"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("是否一次查询多个账户的余额:", "BankBusinessConfig_5", "ebg-aqap-banks-boc-net"),
                    new MultiLangEnumBridge("1)是：每次最多查询15个账户;", "BankBusinessConfig_6", "ebg-aqap-banks-boc-net"),
                    new MultiLangEnumBridge("2)否：逐个账户查询，默认方式。", "BankBusinessConfig_7", "ebg-aqap-banks-boc-net")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .build();

    /**
     * Per-account free-text item with no option list or default. Its description says an empty
     * value falls back to the login parameter orgid.
     */
    private static final PropertyConfigItem BOC_NET_ORG_CODE = PropertyConfigItem.builder()
            .key("BOC_NET_ORG_CODE")
            .mlName(new MultiLangEnumBridge("账户机构号", "BankBusinessConfig_8", "ebg-aqap-banks-boc-net"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("跨境汇款的账户机构号，为空时取前置机的机构号(orgid)。", "BankBusinessConfig_9", "ebg-aqap-banks-boc-net")))
            .isAccNo(true)
            .build();

    /**
     * Common switch, default off, for a five-second wait after each message is packed.
     */
    private static final PropertyConfigItem BOC_NET_5S_INTERVAL = PropertyConfigItem.builder()
            .key("BOC_NET_5S_INTERVAL")
            .mlName(new MultiLangEnumBridge("前置机交易间隔5秒", "BankBusinessConfig_10", "ebg-aqap-banks-boc-net"))
            .mlDesc(Lists.newArrayList(
                    new MultiLangEnumBridge("前置机要求两次交易间隔5秒时开启，每次组包后等待5秒再发送。", "BankBusinessConfig_11", "ebg-aqap-banks-boc-net")))
            .mlSourceNames(mlTrueFalseCN)
            .sourceValues(trueFalseEN)
            .defaultValues(defaultFalse)
            .type(BankPropertyConfigType.COMMON_PARAM.getName())
            .build();

    public static boolean isAggregatorsAcnt(String accNo) {
        // Boolean.parseBoolean gives false for null and for anything except 'true' in any case, so
        // an unset account is not treated as an aggregation account.
        return Boolean.parseBoolean(BOC_NET_AGGREGATORS_ACNT.getCurrentValueWithObjectID(accNo));
    }

    public static boolean isBatchBalanceQuery() {
        return BOC_NET_BATCH_BALANCE.getCurrentValueAsBoolean();
    }

    public static String getBocNetOrgCode(String accNo) {
        // Returns the raw per-account value; no fallback to orgid is applied here.
        return BOC_NET_ORG_CODE.getCurrentValueWithObjectID(accNo);
    }

    public static boolean has5sInterval() {
        return BOC_NET_5S_INTERVAL.getCurrentValueAsBoolean();
    }

    @Override
    public String getBankVersionID() {
        return "BOC_NET";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false, false);
        list.addAll(Lists.newArrayList(BOC_NET_AGGREGATORS_ACNT, BOC_NET_BATCH_BALANCE, BOC_NET_ORG_CODE, BOC_NET_5S_INTERVAL));
        // These type keys must match the strings tested elsewhere, such as 'cashpool' in
        // CashPoolHelper.
        List<String> accTypes = Lists.newArrayList("normal", "fixed", "notice", "cashpool");
        specialAccNoTypeMl(list, getAccountTypeMlNameList(accTypes), accTypes);
        return list;
    }
}
