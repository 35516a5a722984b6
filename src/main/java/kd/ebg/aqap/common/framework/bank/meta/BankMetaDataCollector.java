/*
 * Declares what each bank plugin reports: service classes, sequence id creators, property config,
 * version info and the login configuration entries for a bank login. Most members are defaults
 * that return fresh empty lists or maps, so a plugin overrides only the groups it needs.
 * getBankLoginConfig gathers seven config groups through collectLoginConfigs in a fixed order and
 * tags PGP entries along the way.
 */
package kd.ebg.aqap.common.framework.bank.meta;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 银行插件元数据：每个银行版本一个实现，由 BankBundleManager 扫描加载
 */
public interface BankMetaDataCollector {

    /** 通讯基础参数：协议、超时、字符集 */
    void baseConfigInit();

    /** 银行名称、版本号、简称、版本名称、说明、关键字 */
    void metaDataInit();

    List<Class<? extends IBankService>> getBizImplClasses();

    BankPropertyConfig getPropertyConfig();

    List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses();

    List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses();

    BankVersionMetaInfo getBankVersionMetaInfo();

    /**
     * 前置机（银行登录）的全部配置项：前置机、代理程序、基础补充、银行用户、扩展、PGP（标记为 PGP 类别）、并发锁
     */
    default List<BankLoginConfig> getBankLoginConfig() {
        return collectLoginConfigs(this);
    }

    /**
     * Being static, it can be called as BankMetaDataCollector.collectLoginConfigs from
     * implementing classes that override getBankLoginConfig, as the templates do. The result order
     * is front, proxy, basic supplement, bank users, extra, PGP, concurrency; the capacity 16 is
     * only a sizing hint.
     */
    static List<BankLoginConfig> collectLoginConfigs(BankMetaDataCollector collector) {
        List<BankLoginConfig> result = new ArrayList<>(16);
        result.addAll(collector.getBankFrontConfig());
        result.addAll(collector.getFrontProxyConfig());
        result.addAll(collector.getBasicConfigSupplement());
        result.addAll(collector.getBankLoginBanksConfig());
        result.addAll(collector.getBankLoginExtraConfig());
        // PGP entries are retyped in place: setType changes the objects the collector returned, so
        // a collector that keeps and reuses its list sees the changed type as well.
        for (BankLoginConfig config : collector.getPgpConfigSupplement()) {
            config.setType(MetaDataConfigType.PGP_CONFIG.getName());
            result.add(config);
        }
        result.addAll(collector.getConcurrencyConfig());
        return result;
    }

    /**
     * Each group default returns a new empty list on every call, so addAll in collectLoginConfigs
     * adds nothing and a caller may modify the result freely.
     */
    default List<BankLoginConfig> getBankFrontConfig() {
        return new ArrayList<>(4);
    }

    default List<BankLoginConfig> getFrontProxyConfig() {
        return new ArrayList<>(1);
    }

    default List<BankLoginConfig> getBasicConfigSupplement() {
        return new ArrayList<>(1);
    }

    default List<BankLoginConfig> getBankLoginBanksConfig() {
        return new ArrayList<>(1);
    }

    default List<BankLoginConfig> getBankLoginExtraConfig() {
        return new ArrayList<>(1);
    }

    default List<BankLoginConfig> getPgpConfigSupplement() {
        return new ArrayList<>(1);
    }

    default List<BankLoginConfig> getConcurrencyConfig() {
        return new ArrayList<>(1);
    }

    /** 明细唯一性规则：明细报文字段名 -> 取值格式（DetailUniqueTypeEnum），按顺序拼成唯一串 */
    default Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap preserves put order, which the joined unique string depends on; by default
        // no field is listed.
        return new LinkedHashMap<>(1);
    }

    /** 回单匹配规则，"default" 下为 规则字段 -> 明细报文字段名 */
    default Map<String, Map<String, String>> getDetailNoRule() {
        // Built anew on every call as a HashMap, so iteration order is not fixed and callers may
        // change the copy they get; each rule field maps to a detail field of the same name,
        // including the capitalized Amount.
        Map<String, String> rule = Maps.newHashMapWithExpectedSize(8);
        rule.put("accNo", "accNo");
        rule.put("oppAccNo", "oppAccNo");
        rule.put("transDate", "transDate");
        rule.put("Amount", "Amount");
        rule.put("cdFlag", "cdFlag");
        rule.put("serialNo", "serialNo");
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(1);
        result.put("default", rule);
        return result;
    }

    /**
     * The capability flags here all default to false, so a plugin must override one to enable it.
     */
    default boolean isDetailSupportMultiCurrency() {
        return false;
    }

    default boolean showInJdy() {
        return false;
    }

    default boolean isSupportExclusiveBankLogin() {
        return false;
    }

    default List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        return new ArrayList<>(1);
    }

    default List<BankPropertyFunItem> getBankPropertyFunItems() {
        return new ArrayList<>(1);
    }
}
