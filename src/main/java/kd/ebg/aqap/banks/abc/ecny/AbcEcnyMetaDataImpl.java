/*
 * Describes the ABC_ECNY bank version to the bank framework. It sets connection defaults and
 * display names, and lists the front-proxy and login settings a user fills in. It names the
 * service classes that carry out payment, detail and balance work, and gives the rules for
 * numbering and deduplicating transaction details. Every method stores or returns fixed values,
 * and the getters build a fresh list or map on each call. getPropertyConfig hands out
 * BankBusinessConfig, which adds the per-account wallet settings.
 */
package kd.ebg.aqap.banks.abc.ecny;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.ecny.service.ABC_DC_BankBatchSeqIdCreator;
import kd.ebg.aqap.banks.abc.ecny.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.abc.ecny.service.balance.TodayBalanceSubImpl;
import kd.ebg.aqap.banks.abc.ecny.service.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.abc.ecny.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.PayImpl;
import kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.QueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 中国农业银行数字人民币版元数据采集入口类，需实现 <code>BankMetaDataCollector</code>{@link BankMetaDataCollector}
 */
public class AbcEcnyMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Each value equals the literal key of one config entry built below; the proxy port key
     * frontProxy_Port has no constant here.
     */
    public static final String CorpNo = "CorpNo";
    public static final String OpNo = "OpNo";
    public static final String waiting4Data = "waiting4Data";
    public static final String testServerDate = "testServerDate";

    /**
     * Connection defaults for this version: TCP exchange, a timeout value of 3 and GBK text
     * encoding.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // The description set below loads this same resource key, so the bank name and the
        // description show the same localized text.
        setBankName(ResManager.loadKDString("中国农业银行", "AbcEcnyMetaDataImpl_0", "ebg-aqap-banks-abc-ecny", new Object[0]));

        // ABC_ECNY is the same ID that BankBusinessConfig and Constants return.
        setBankVersionID("ABC_ECNY");

        setBankShortName("ABC");

        setBankVersionName(ResManager.loadKDString("中国农业银行数字人民币版", "AbcEcnyMetaDataImpl_1", "ebg-aqap-banks-abc-ecny", new Object[0]));

        setDescription(ResManager.loadKDString("中国农业银行", "AbcEcnyMetaDataImpl_0", "ebg-aqap-banks-abc-ecny", new Object[0]));

        // An empty list: no key names are declared for this version.
        setKeyNames(Lists.<String>newArrayList());
    }

    /**
     * Two front-proxy settings: the port, an integer defaulting to 2302 and capped at 65535, the
     * highest TCP port number; and waiting4Data, a nullable integer wait in milliseconds
     * defaulting to 500.
     */
    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        return Lists.newArrayList(new BankLoginConfig[]{BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port", new MultiLangEnumBridge("云桥代理服务器端口号", "AbcEcnyMetaDataImpl_2", "ebg-aqap-banks-abc-ecny"), new MultiLangEnumBridge("代理程序的服务端口，批量付款和交易明细业务所需,由云桥方提供部署程序，需要与银行前置机软件部署在一台服务器上", "AbcEcnyMetaDataImpl_3", "ebg-aqap-banks-abc-ecny"), "2302", false, true).set2Integer().set2MaxValueNum(65535), BankLoginConfigUtil.getMlBankLoginConfig("waiting4Data", new MultiLangEnumBridge("获取文件流读取过程中等待时间间隔（单位：毫秒）", "AbcEcnyMetaDataImpl_7", "ebg-aqap-banks-abc-ecny"), new MultiLangEnumBridge("银企等待银行或银行前置机生成文件响应的时间间隔，用于文件生成时间不固定时保障银企可以正确时间获取文件信息", "AbcEcnyMetaDataImpl_12", "ebg-aqap-banks-abc-ecny"), "500").set2Nullable().set2Integer()});
    }

    /**
     * Login settings: CorpNo and OpNo with empty defaults, and testServerDate entered through a
     * date input, which its own description says stays empty in production.
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(new BankLoginConfig[]{BankLoginConfigUtil.getMlBankLoginConfig("CorpNo", new MultiLangEnumBridge("企业机构编号", "AbcEcnyMetaDataImpl_8", "ebg-aqap-banks-abc-ecny"), new MultiLangEnumBridge("企业机构编号", "AbcEcnyMetaDataImpl_8", "ebg-aqap-banks-abc-ecny"), "", false, false), BankLoginConfigUtil.getMlBankLoginConfig("OpNo", new MultiLangEnumBridge("操作员编号", "AbcEcnyMetaDataImpl_9", "ebg-aqap-banks-abc-ecny"), new MultiLangEnumBridge("操作员编号", "AbcEcnyMetaDataImpl_9", "ebg-aqap-banks-abc-ecny"), "", false, false), BankLoginConfigUtil.getMlBankLoginConfig("testServerDate", new MultiLangEnumBridge("银行测试系统日期", "AbcEcnyMetaDataImpl_10", "ebg-aqap-banks-abc-ecny"), new MultiLangEnumBridge("测试服务器日期非当前系统日期时设置，票据测试需要，正式环境留空", "AbcEcnyMetaDataImpl_11", "ebg-aqap-banks-abc-ecny"), "", false, true).set2InputType(ConfigInputType.DATE.getInputType())});
    }

    /**
     * Eight service classes; the three PayImpl classes come from the etoe, recharge and withdrawal
     * packages, so two are written with full package names to keep them apart from the imported
     * one.
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(new Class[]{PretreatmentImpl.class, PayImpl.class, kd.ebg.aqap.banks.abc.ecny.service.payment.recharge.PayImpl.class, kd.ebg.aqap.banks.abc.ecny.service.payment.withdrawal.PayImpl.class, QueryPayImpl.class, TodayDetailImpl.class, TodayBalanceImpl.class, TodayBalanceSubImpl.class});
    }

    /**
     * Empty list with initial capacity 16: no batch sequence ID creator is registered.
     */
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayListWithCapacity(16);
    }

    /**
     * The single detail sequence ID creator for this version.
     */
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(new Class[]{ABC_DC_BankBatchSeqIdCreator.class});
    }

    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Under the key default, maps detail field names to rule names; accNo, oppAccNo and transDate
     * map to themselves, while amountStr maps to Amount.
     */
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> result = new HashMap(16);
        Map<String, String> ruleMap = new HashMap(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppAccNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("amountStr", "Amount");
        result.put("default", ruleMap);
        return result;
    }

    /**
     * LinkedHashMap keeps the fields in the order accNo, transDate, amountStr, transSeq; each is
     * given the string type.
     */
    public Map<String, String> getDetailUniqueRule() {
        Map<String, String> result = new LinkedHashMap(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("amountStr", DetailUniqueTypeEnum.STRING.getType());
        result.put("transSeq", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    /**
     * Details for this version may carry more than one currency.
     */
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }
}
