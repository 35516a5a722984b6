/*
 * Builds a one-time snapshot of every registered bank, bank version, atomic business meta and
 * global property config, and publishes it as named details on the supplied Info.Builder.
 * contribute checks the volatile inited flag; on the first call it runs the synchronized
 * initInfos, which reads from the bank bundle manager and the global property config and converts
 * each source object into flat info beans. Those beans are stored in the fields that contribute
 * then passes to the builder. Conversion runs under a fresh EBContext whose bank version ID is
 * switched for each version and which is destroyed afterwards. A failed build is swallowed and
 * leaves inited false, so the next report tries again.
 */
package kd.ebg.aqap.common.framework.info;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ebg.aqap.common.framework.frame.AtomicBizMeta;
import kd.ebg.aqap.common.framework.frame.Bank;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.GlobalPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.aqap.common.quartz.bean.EBJobBean;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring component so the two collaborators are injected into their fields; they
 * are only read inside initInfos.
 */
@Component
public class FrameworkInfoContributor implements InfoContributor {

    @Autowired
    private BankBundleManager bankBundleManager;
    @Autowired
    private GlobalPropertyConfig globalPropertyConfig;
    /**
     * These start empty, so a report taken before initialization still gets non-null collections;
     * initInfos swaps in new collections sized from the sources.
     */
    private List<BankInfo> infoBanks = new ArrayList<>(16);
    private List<BankVersionInfo> infoBankVersions = new ArrayList<>(16);
    private List<BizInfo> infoBizs = new ArrayList<>(16);
    private List<PropertyConfigInfo> infoPropertyConfigs = new ArrayList<>(16);
    private Map<String, List<BankLoginInfo>> infoBankLogins = Maps.newHashMapWithExpectedSize(16);
    /**
     * Nothing in this class adds to it, and a successful initInfos sets it to null, so after that
     * the jobBeans detail is null.
     */
    private List<EBJobBean> jobBeans = new ArrayList<>(16);
    /**
     * Declared volatile so that a thread reading true in the unlocked check in contribute also
     * sees the fields written before the flag was set. Together with the re-check inside the
     * synchronized initInfos, this forms double-checked initialization.
     */
    private volatile boolean inited = false;

    @Override
    public void contribute(Info.Builder builder) {
        // The unlocked check keeps later reports from taking the lock; after a failed build the
        // flag is still false, so this path retries the build.
        if (!inited) {
            initInfos();
        }
        // If initInfos threw partway, these are the partly filled collections it had already
        // assigned, because the fields are replaced before the loops run.
        builder.withDetail("banks", infoBanks);
        builder.withDetail("bankVersions", infoBankVersions);
        builder.withDetail("bizMetas", infoBizs);
        builder.withDetail("propertyConfigs", infoPropertyConfigs);
        builder.withDetail("bankLogins", infoBankLogins);

        builder.withDetail("jobBeans", jobBeans);
    }

    /**
     * Synchronized so only one thread builds the snapshot; a thread that waited for the lock finds
     * inited true at the re-check and returns without rebuilding.
     */
    private synchronized void initInfos() {
        // A new context is installed for this thread for the whole build and removed in finally,
        // so calls made during conversion see this context rather than one left over from earlier
        // work on the thread.
        EBContext context = new EBContext();
        try {
            EBContext.setContext(context);
            if (!inited) {
                Collection<Bank> banks = bankBundleManager.getBanks();
                Collection<BankVersion> bankVersions = bankBundleManager.getBankVersions();
                Collection<AtomicBizMeta> bizMetas = bankBundleManager.getBizMetas();
                Collection<PropertyConfig> propertyConfigs = globalPropertyConfig.getPropertyConfigList();
                // New collections replace the earlier ones, so a retry after a failure starts over
                // instead of appending to partial results.
                infoBanks = new ArrayList<>(banks.size());
                infoBankVersions = new ArrayList<>(bankVersions.size());
                infoBizs = new ArrayList<>(bizMetas.size());
                infoPropertyConfigs = new ArrayList<>(1);
                infoBankLogins = Maps.newHashMap();
                // Each bank's versions become BankVersionInfo objects attached to the bank info;
                // after the inner loop, the same objects are also appended to the flat
                // infoBankVersions list, so they appear in both details.
                for (Bank bank : banks) {
                    BankInfo bankInfo = new BankInfo();
                    infoBanks.add(bankInfo);
                    bankInfo.setBankName(bank.getBankName());
                    bankInfo.setBankShortName(bank.getBankShortName());
                    bankInfo.setBankDescription(bank.getBankDescription());
                    bankInfo.setBankNameKeyWords(bank.getBankNameKeyWords());
                    List<BankVersion> bankVersionList = bank.getBankVersions();
                    List<BankVersionInfo> tempBankVersionInfos = new ArrayList<>(bankVersionList.size());
                    bankInfo.setVersionInfos(tempBankVersionInfos);
                    for (BankVersion version : bankVersionList) {
                        // The version's ID is put into the current context before any of its data
                        // is read, so calls made while converting this version run with its ID.
                        context.setBankVersionID(version.getBankVersionID());
                        BankVersionInfo info = new BankVersionInfo();
                        tempBankVersionInfos.add(info);
                        info.setBankVersionID(version.getBankVersionID());
                        info.setBankVersionName(version.getBankVersionName());
                        info.setBankName(version.getBankName());
                        info.setAvailable(version.isAvailable());
                        info.setVersion(version.getVersion());
                        info.setSortNum(version.getSortNum());
                        info.setConcurrentCount(version.getConcurrentCount());

                        // Login configs and bank configs are merged into one list per version,
                        // with login configs first (bankConfig false) and then bank configs
                        // (bankConfig true). Two login configs and one bank config give three
                        // entries, and only the last is marked as a bank config.
                        List<BankLoginConfig> configs = version.getBankLoginConfigs();
                        List<BankConfig> bankConfigs = version.getBankConfigs();
                        List<BankLoginInfo> loginInfos = new ArrayList<>(configs.size());
                        for (BankLoginConfig config : configs) {
                            BankLoginInfo loginInfo = new BankLoginInfo();
                            loginInfos.add(loginInfo);
                            loginInfo.setShowByFieldAndVal(config.getShowByFieldAndVal());
                            loginInfo.setBankConfigId(config.getKey().getBankConfigId());
                            loginInfo.setBankConfigName(config.getBankConfigName());
                            loginInfo.setMlBankConfigName(config.getMlBankConfigName());
                            loginInfo.setBankConfigValue(config.getBankConfigValue());
                            loginInfo.setNullable(config.getNullable());
                            loginInfo.setReadOnly(config.getReadOnly());
                            loginInfo.setInputType(config.getInputType());
                            loginInfo.setBankConfig(false);
                            loginInfo.setDesc(config.getDesc());
                            loginInfo.setMlDesc(config.getMlDesc());
                            loginInfo.setMlDescs(config.getMlDescs());
                            loginInfo.setType(config.getType());
                            loginInfo.setSourceValues(config.getSourceValues());
                            loginInfo.setSourceNames(config.getSourceNames());
                            loginInfo.setMlSourceNames(config.getMlSourceNames());
                            loginInfo.setMaxLength(config.getMaxLength());
                            loginInfo.setMinValueNum(config.getMinValueNum());
                            loginInfo.setMaxValueNum(config.getMaxValueNum());
                            // A missing hidden flag is reported as false rather than null.
                            if (config.getHidden() == null) {
                                loginInfo.setHidden(false);
                            } else {
                                loginInfo.setHidden(config.getHidden());
                            }
                        }
                        // Bank configs carry fewer fields and are always reported as nullable and
                        // editable, whatever the source holds.
                        for (BankConfig config : bankConfigs) {
                            BankLoginInfo loginInfo = new BankLoginInfo();
                            loginInfos.add(loginInfo);
                            loginInfo.setBankConfigId(config.getKey().getBankConfigId());
                            loginInfo.setBankConfigName(config.getBankConfigName());
                            loginInfo.setBankConfigValue(config.getBankConfigValue());
                            loginInfo.setNullable(true);
                            loginInfo.setReadOnly(false);
                            loginInfo.setInputType(config.getInputType());
                            loginInfo.setBankConfig(true);
                        }
                        info.setLogins(loginInfos);
                        // The same list object is stored on the version info and in the map keyed
                        // by version ID; a later version with an equal ID replaces the map entry,
                        // but each version info keeps its own list.
                        infoBankLogins.put(info.getBankVersionID(), loginInfos);

                        // Each version's own property config is converted with the same field
                        // mapping as the global configs further down; a null property config or
                        // property name throws here, and the catch then ends the whole build.
                        PropertyConfig propertyConfig = version.getPropertyConfig();
                        PropertyConfigInfo infoPropertyConfig = new PropertyConfigInfo();
                        info.setPropertyConfigInfo(infoPropertyConfig);
                        infoPropertyConfig.setPropertyConfigID(propertyConfig.getPropertyConfigID());
                        infoPropertyConfig.setConfigName(propertyConfig.getConfigName());
                        infoPropertyConfig.setPropertyName(propertyConfig.getPropertyName().name());
                        infoPropertyConfig.setConfigDesc(propertyConfig.getConfigDesc());
                        List<PropertyConfigItem> configItems = propertyConfig.getAllPropertyConfigItems();
                        List<PropertyConfigItemInfo> itemInfos = new ArrayList<>(configItems.size());
                        infoPropertyConfig.setConfigItems(itemInfos);
                        for (PropertyConfigItem item : configItems) {
                            PropertyConfigItemInfo itemInfo = new PropertyConfigItemInfo();
                            itemInfos.add(itemInfo);
                            itemInfo.setKey(item.getKey());
                            itemInfo.setName(item.getName());
                            itemInfo.setMlName(item.getMlName());
                            itemInfo.setDesc(item.getDesc());
                            itemInfo.setMlDesc(item.getMlDesc());
                            itemInfo.setMinValueNum(item.getMinValueNum());
                            itemInfo.setMaxValueNum(item.getMaxValueNum());
                            itemInfo.setSourceNames(item.getSourceNames());
                            itemInfo.setMlSourceNames(item.getMlSourceNames());
                            itemInfo.setSourceValues(item.getSourceValues());
                            itemInfo.setDefaultValues(item.getDefaultValues());
                            itemInfo.setReadonly(item.isReadonly());
                            itemInfo.setAccNo(item.isAccNo());
                            itemInfo.setHide(item.isHide());
                            itemInfo.setType(item.getType());
                            itemInfo.setMustInput(item.isMustInput());
                            itemInfo.setInputType(item.getInputType());
                            itemInfo.setShowByFieldAndVal(item.getShowByFieldAndVal());
                        }
                        // Added before the pay filter further down runs; that filter swaps the
                        // item list on this same object, so infoPropertyConfigs shows the filtered
                        // list.
                        infoPropertyConfigs.add(infoPropertyConfig);

                        // This local list shadows the field of the same name, so per-version biz
                        // entries live only on the version info, while the field is filled later
                        // from all metas.
                        List<BizInfo> infoBizs = new ArrayList<>(1);
                        info.setInfoBizs(infoBizs);
                        // Becomes true only when the implementation map has the pay interface as a
                        // key with a non-empty class list.
                        boolean isSupportPay = false;/* 版本不支持付款时，去掉付款相关的属性配置项 */
                        Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMaps = version.getImplMap();
                        for (Map.Entry<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> entry : implMaps.entrySet()) {
                            Class<? extends IBankServiceDesc> bizInterfaceClass = entry.getKey();
                            String interFaceClassName = bizInterfaceClass.getName();
                            List<Class<? extends IBankService>> implClasses = entry.getValue();
                            // The pay interface is matched by its fully qualified name, and an
                            // entry whose class list is empty does not count.
                            if ("kd.ebg.aqap.business.payment.atomic.IPay".equals(interFaceClassName)
                                    && CollectionUtil.isNotEmpty(implClasses)) {
                                isSupportPay = true;
                            }
                            // Interfaces without a matching meta are left out of the version's biz
                            // list, but they have already been checked for pay support above.
                            AtomicBizMeta atomicBizMeta = getBizMeta(bizMetas, bizInterfaceClass);
                            if (Objects.nonNull(atomicBizMeta)) {
                                BizInfo bizInfo = new BizInfo();
                                infoBizs.add(bizInfo);
                                bizInfo.setBizInterfaceClassName(atomicBizMeta.getBizInterface().getName());
                                bizInfo.setBizName(atomicBizMeta.getBizName());
                                bizInfo.setSubBizName(atomicBizMeta.getSubBizName());
                                bizInfo.setBizDesc(atomicBizMeta.getBizDesc());
                                List<BankImplInfo> infoBankImpls = new ArrayList<>(implClasses.size());
                                bizInfo.setBankImpls(infoBankImpls);
                                for (Class<? extends IBankService> implClass : implClasses) {
                                    BankImplInfo bankImplInfo = new BankImplInfo();
                                    infoBankImpls.add(bankImplInfo);
                                    // Each implementation class is turned into an instance through
                                    // the bundle manager, and that instance supplies the code,
                                    // description and developer shown for the implementation.
                                    IBankService bankService = bankBundleManager.getImpl(implClass);
                                    bankImplInfo.setClassName(implClass.getName());
                                    bankImplInfo.setBizCode(bankService.getBizCode());
                                    bankImplInfo.setBizDesc(bankService.getBizDesc());
                                    bankImplInfo.setDeveloper(bankService.getDeveloper());
                                }
                            }
                        }
                        // Removes items whose type equals the name of either pay parameter type
                        // and keeps all others, including items with a null type. For example, a
                        // version without a pay implementation that has five items, two of them
                        // pay parameters, is reported with three.
                        if (!isSupportPay) {
                            List<PropertyConfigItemInfo> filterResult = infoPropertyConfig.getConfigItems().stream().filter(p ->
                                    !BankPropertyConfigType.PAY_BIZ_PARAM.getName().equals(p.getType()) &&
                                            !BankPropertyConfigType.PAY_FOR_SALARY_PARAM.getName().equals(p.getType())).collect(Collectors.toList());
                            infoPropertyConfig.setConfigItems(filterResult);
                        }
                    }
                    infoBankVersions.addAll(tempBankVersionInfos);
                }

                // The top-level biz list holds one entry per registered meta, whether or not any
                // version implements it, and carries no implementation details.
                for (AtomicBizMeta meta : bizMetas) {
                    BizInfo bizInfo = new BizInfo();
                    infoBizs.add(bizInfo);
                    bizInfo.setBizInterfaceClassName(meta.getBizInterface().getName());
                    bizInfo.setBizName(meta.getBizName());
                    bizInfo.setSubBizName(meta.getSubBizName());
                    bizInfo.setBizDesc(meta.getBizDesc());
                }

                // Global property configs use the same field mapping and are appended after the
                // per-version ones, so infoPropertyConfigs holds one entry per version followed by
                // one per global config, with no pay filtering for the global ones.
                for (PropertyConfig propertyConfig : propertyConfigs) {
                    PropertyConfigInfo infoPropertyConfig = new PropertyConfigInfo();
                    infoPropertyConfig.setPropertyConfigID(propertyConfig.getPropertyConfigID());
                    infoPropertyConfig.setConfigName(propertyConfig.getConfigName());
                    infoPropertyConfig.setPropertyName(propertyConfig.getPropertyName().name());
                    infoPropertyConfig.setConfigDesc(propertyConfig.getConfigDesc());
                    List<PropertyConfigItem> configItems = propertyConfig.getAllPropertyConfigItems();
                    List<PropertyConfigItemInfo> itemInfos = new ArrayList<>(configItems.size());
                    infoPropertyConfig.setConfigItems(itemInfos);
                    for (PropertyConfigItem item : configItems) {
                        PropertyConfigItemInfo itemInfo = new PropertyConfigItemInfo();
                        itemInfos.add(itemInfo);
                        itemInfo.setKey(item.getKey());
                        itemInfo.setName(item.getName());
                        itemInfo.setMlName(item.getMlName());
                        itemInfo.setDesc(item.getDesc());
                        itemInfo.setMlDesc(item.getMlDesc());
                        itemInfo.setMinValueNum(item.getMinValueNum());
                        itemInfo.setMaxValueNum(item.getMaxValueNum());
                        itemInfo.setSourceNames(item.getSourceNames());
                        itemInfo.setMlSourceNames(item.getMlSourceNames());
                        itemInfo.setSourceValues(item.getSourceValues());
                        itemInfo.setDefaultValues(item.getDefaultValues());
                        itemInfo.setReadonly(item.isReadonly());
                        itemInfo.setAccNo(item.isAccNo());
                        itemInfo.setHide(item.isHide());
                        itemInfo.setType(item.getType());
                        itemInfo.setMustInput(item.isMustInput());
                        itemInfo.setInputType(item.getInputType());
                        itemInfo.setShowByFieldAndVal(item.getShowByFieldAndVal());
                    }
                    infoPropertyConfigs.add(infoPropertyConfig);
                }
                // The flag is set last, so any throwable before this point leaves inited false and
                // the next contribute repeats the whole build.
                jobBeans = null;
                inited = true;
            }
        } catch (Throwable e) {
            //ignore
        } finally {
            // Runs after success and after failure alike, removing from this thread the context
            // installed at the start.
            EBContext.destroy();
        }
    }

    /**
     * 查找元数据
     */
    private AtomicBizMeta getBizMeta(Collection<AtomicBizMeta> metas, Class<? extends IBankServiceDesc> bizInterfaceClass) {
        // Linear scan that compares interface classes with equals; the first match wins, and null
        // means no meta is registered for that interface. It runs once per implementation-map
        // entry, so the cost grows with versions times entries times metas.
        for (AtomicBizMeta meta : metas) {
            if (meta.getBizInterface().equals(bizInterfaceClass)) {
                return meta;
            }
        }
        return null;
    }
}
