/*
 * Loads one ServiceInfo description of banks, bank versions, login entries and property
 * configurations from FrameworkInfoConfiguration, parses it from JSON once, and answers lookups
 * against it. The parsed object sits in a static AtomicReference shared by every instance. Every
 * public method except containsBankVersion reaches ensureInit, directly or through a helper,
 * before it reads that reference. Lookups mostly match IDs and keys ignoring case and take the
 * first hit. Several methods translate a stored value to its display name by list position. Item
 * lookups by key are memoised in a per-instance map.
 */
package kd.ebg.aqap.formplugin.service.info;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.utils.BeanFactory;
import kd.ebg.aqap.formplugin.exception.EBBizException;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankInfo;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankLoginInfo;
import kd.ebg.aqap.formplugin.pojo.bizinfo.BankVersionInfo;
import kd.ebg.aqap.formplugin.pojo.bizinfo.EBJobBean;
import kd.ebg.aqap.formplugin.pojo.bizinfo.PropertyConfigInfo;
import kd.ebg.aqap.formplugin.pojo.bizinfo.PropertyConfigItemInfo;
import kd.ebg.aqap.formplugin.pojo.bizinfo.ServiceInfo;
import kd.ebg.aqap.formplugin.pojo.received.DtoConfigInfo;
import kd.ebg.aqap.formplugin.util.JsonUtil;
import kd.ebg.aqap.formplugin.util.StringUtil;
import kd.ebg.aqap.mservice.boot.configuration.FrameworkInfoConfiguration;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class InfoService {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(InfoService.class);

    /**
     * Because it is static, this holds the parsed ServiceInfo for every InfoService instance. It
     * is null until a load succeeds, and it stays null after a failed load, so the next call
     * retries.
     */
    private static AtomicReference<ServiceInfo> serviceInfoAtomicReference = new AtomicReference<>();
    private static Long lastUpdateTime = 1L;
    private static final Long UPDATEPEROID = 6000L;
    private static String banksInfo = "";
    /**
     * Memoises item lookups, using the plain key for common-business items and bankVersionID
     * concatenated with key for bank business items. Misses are not stored, so an absent key is
     * rescanned on every call.
     */
    private ConcurrentMap<String, PropertyConfigItemInfo> PropertyConfigItemMap = new ConcurrentHashMap<>(16);

    /**
     * Locks on the instance and rechecks the reference, so threads queued behind a successful load
     * return without loading again. Any exception while fetching is logged and leaves result null.
     */
    private synchronized void init() {
        if (Objects.isNull(serviceInfoAtomicReference.get())) {
            String result = null;
            try {
                FrameworkInfoConfiguration infoConfiguration = BeanFactory.getBean(FrameworkInfoConfiguration.class);
                Map<String, String> map = infoConfiguration.getFrameworkInfoMap();
                // A missing map or an empty eb_frameworkInfos entry triggers a rebuild through
                // frameworkInfoToMap, whose map is then read the same way.
                if (map == null || StringUtil.isNullOrEmpty(map.get("eb_frameworkInfos"))) {
                    map = infoConfiguration.frameworkInfoToMap();
                    logger.monitorInfo(ResManager.loadKDString("重新构建页面元数据放入内存完成","InfoService_0","ebg-aqap-formplugin", new Object[0]));
                }
                if (map != null) {
                    result = map.get("eb_frameworkInfos");
                }
            } catch (Exception e) {
                logger.error("获取数据异常 ： ", e);
            }
            // Only a non-null string is parsed and stored. Otherwise the reference stays null, so
            // the calling method's next dereference of get() throws NullPointerException.
            if (Objects.nonNull(result)) {
                serviceInfoAtomicReference.set(JsonUtil.fromJson(result, ServiceInfo.class));
            } else {
                logger.error("获取数据失败");
            }
            // The timestamp is recorded after each load attempt, successful or not.
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * A cheap unsynchronized check, so the lock in init is taken only while nothing is loaded yet.
     */
    private void ensureInit() {
        if (Objects.isNull(serviceInfoAtomicReference.get())) {
            init();
        }
    }

    /**
     * Builds a JSON object whose bankVersions array holds ID, name, description and version for
     * each bank version, in list order.
     */
    public JSONObject getBankVersionInfo() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        result.put("bankVersions", array);
        serviceInfo.getBankVersions().forEach(version -> {
            JSONObject bankVersion = new JSONObject();
            bankVersion.put("bankVersionID", version.getBankVersionID());
            bankVersion.put("bankVersionName", version.getBankVersionName());
            bankVersion.put("bankVersionDescription", version.getBankVersionDescription());
            bankVersion.put("version", version.getVersion());
            array.add(bankVersion);
        });
        return result;
    }

    public List<BankInfo> getBankAll() {
        ensureInit();
        return serviceInfoAtomicReference.get().getBanks();
    }

    public List<EBJobBean> getAllJobBeans() {
        ensureInit();
        return serviceInfoAtomicReference.get().getJobBeans();
    }

    /**
     * Returns a JSON object whose banks array holds short name, name and description for each
     * bank, in list order.
     */
    public JSONObject getBanksInfo() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        result.put("banks", array);
        serviceInfo.getBanks().forEach(bankInfo -> {
            JSONObject bank = new JSONObject();
            bank.put("bankShortName", bankInfo.getBankShortName());
            bank.put("bankName", bankInfo.getBankName());
            bank.put("bankDescription", bankInfo.getBankDescription());
            JSONArray keyWords = new JSONArray();
            bankInfo.getBankNameKeyWords().forEach(keyWords::add);
            array.add(bank);
        });
        return result;
    }

    /**
     * Maps short name to full name; if two banks share a short name, the later one in the list
     * wins.
     */
    public Map<String, String> getBankNamePairs() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        Map<String, String> bankNamePairs = new HashMap<>(16);
        serviceInfo.getBanks().forEach(bankInfo -> {
            bankNamePairs.put(bankInfo.getBankShortName(), bankInfo.getBankName());
        });
        return bankNamePairs;
    }

    /**
     * Wraps the version's login entries in a loginConfigs array. An unknown bankVersionID makes
     * getBankVersionInfo return null, so getLogins throws NullPointerException.
     */
    public JSONObject getLoginConfig(String bankVersionID) {
        JSONObject result = new JSONObject();
        JSONArray array = new JSONArray();
        result.put("loginConfigs", array);
        BankVersionInfo versionInfo = getBankVersionInfo(bankVersionID);
        versionInfo.getLogins().forEach(array::add);
        return result;
    }

    /**
     * 获取版本详细信息,主要是银行对应connector的业务配置
     */
    public PropertyConfigInfo getBankConfig(String bankVersionID) {
        // Null for an unknown bankVersionID, which getBusinessName turns into an empty string.
        BankVersionInfo versionInfo = getBankVersionInfo(bankVersionID);
        if (versionInfo == null) {
            return null;
        }
        return versionInfo.getPropertyConfigInfo();
    }

    public String getBusinessName(String bankVersionID) {
        PropertyConfigInfo propertyConfigInfo = getBankConfig(bankVersionID);
        if (propertyConfigInfo != null) {
            return propertyConfigInfo.getPropertyName();
        }
        return "";
    }

    public String getBusinessName() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        // Reads the property name of the first bank version only; an empty version list throws
        // IndexOutOfBoundsException.
        return serviceInfo.getBankVersions().get(0).getPropertyConfigInfo().getPropertyName();
    }

    public List<BankVersionInfo> getBankVersionInfoList() {
        ensureInit();
        return serviceInfoAtomicReference.get().getBankVersions();
    }

    /**
     * 获取业务配置信息
     */
    public PropertyConfigInfo getBankBusinessConfig(String bankVersionID) {
        PropertyConfigInfo propertyConfigInfo = getBankConfig(bankVersionID);
        if (propertyConfigInfo == null) {
            return null;
        }
        // Copies shallowly with BeanUtils.copyProperties, then swaps in a new filtered list. The
        // cached ServiceInfo keeps its full item list, while the returned items are the same
        // objects. Only items that are not account-number items remain; getBankAcntConfig keeps
        // the opposite set.
        PropertyConfigInfo propertyConfigInfoCopy = new PropertyConfigInfo();
        BeanUtils.copyProperties(propertyConfigInfo, propertyConfigInfoCopy);
        List<PropertyConfigItemInfo> configItemInfos = propertyConfigInfoCopy.getConfigItems()
                .stream()
                .filter(configItemInfo -> !configItemInfo.isAccNo())
                .collect(Collectors.toList());
        propertyConfigInfoCopy.setConfigItems(configItemInfos);
        return propertyConfigInfoCopy;
    }

    /**
     * 获取账号配置信息
     */
    public PropertyConfigInfo getBankAcntConfig(String bankVersionID) {
        PropertyConfigInfo propertyConfigInfo = getBankConfig(bankVersionID);
        if (propertyConfigInfo == null) {
            return null;
        }
        // Same shallow copy as getBankBusinessConfig, keeping only items whose isAccNo is true.
        PropertyConfigInfo propertyConfigInfoCopy = new PropertyConfigInfo();
        BeanUtils.copyProperties(propertyConfigInfo, propertyConfigInfoCopy);
        List<PropertyConfigItemInfo> configItemInfos = propertyConfigInfoCopy.getConfigItems()
                .stream()
                .filter(configItemInfo -> configItemInfo.isAccNo())
                .collect(Collectors.toList());
        propertyConfigInfoCopy.setConfigItems(configItemInfos);
        return propertyConfigInfoCopy;
    }

    public PropertyConfigInfo getSystemConfig() {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        List<PropertyConfigInfo> propertyConfigs = serviceInfo.getPropertyConfigs();
        for (PropertyConfigInfo info :
                propertyConfigs) {
            // Returns the first configuration whose ID is access in any letter case, or null when
            // none has it.
            if ("access".equalsIgnoreCase(info.getPropertyConfigID()))
                return info;
        }
        return null;
    }

    public List<PropertyConfigItemInfo> getBankAcntAddtionOpts(String bankVersionID) {
        ensureInit();
        List<PropertyConfigItemInfo> bankAcntAddtionOpts = new ArrayList<>(1);
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        List<PropertyConfigInfo> propertyConfigs = serviceInfo.getPropertyConfigs();
        for (PropertyConfigInfo propertyConfig :
                propertyConfigs) {
            // Looks in the top-level property configs, not in the bank versions, for an ID equal
            // to bankVersionID. Because of the break, only the first such config is used, and no
            // match yields an empty list.
            if (propertyConfig.getPropertyConfigID().equalsIgnoreCase(bankVersionID)) {
                List<PropertyConfigItemInfo> configItems = propertyConfig.getConfigItems();
                for (PropertyConfigItemInfo configItem :
                        configItems) {
                    if (configItem.isAccNo()) {
                        bankAcntAddtionOpts.add(configItem);
                    }
                }
                break;
            }
        }
        return bankAcntAddtionOpts;
    }

    public List<PropertyConfigInfo> getCommonBusinessConfig() {
        List<PropertyConfigInfo> PropertyConfigInfos = new ArrayList<>(2);
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        List<PropertyConfigInfo> propertyConfigs = serviceInfo.getPropertyConfigs();
        for (PropertyConfigInfo info :
                propertyConfigs) {
            // Collects every config whose ID is common_business, ignoring case; the list may hold
            // several groups or none.
            if ("common_business".equalsIgnoreCase(info.getPropertyConfigID())) {
                PropertyConfigInfos.add(info);
            }
        }
        return PropertyConfigInfos;
    }

    public void checkConfig(DtoConfigInfo info) {
        // Validates a submitted value against its item definition and may rewrite the value on
        // info. Every failure throws EBBizException with the same message.
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        String value = info.getValue();
        PropertyConfigItemInfo config = null;
        List<PropertyConfigInfo> propertyConfigs = serviceInfo.getPropertyConfigs();
        for (PropertyConfigInfo configInfo :
                propertyConfigs) {
            // A group matches on both ID and property name, ignoring case. The inner break leaves
            // only the item loop, so if several groups match, the item from the last one that has
            // the key is kept.
            if (configInfo.getPropertyConfigID().equalsIgnoreCase(info.getPropertyConfigID())
                    && configInfo.getPropertyName().equalsIgnoreCase(info.getPropertyName())) {
                for (PropertyConfigItemInfo itemInfo :
                        configInfo.getConfigItems()) {
                    if (itemInfo.getKey().equalsIgnoreCase(info.getAttrKey())) {
                        config = itemInfo;
                        break;
                    }
                }
            }
        }
        if (config == null) {
            throw new EBBizException(ResManager.loadKDString("配置无效","InfoService_1","ebg-aqap-formplugin", new Object[0]));
        }
        if (config.isReadonly()) {
            throw new EBBizException(ResManager.loadKDString("配置无效","InfoService_1","ebg-aqap-formplugin", new Object[0]));
        }
        // The allowed-value check is case-sensitive and runs on the whole unsplit value, before
        // any multi-select splitting.
        if (config.getSourceValues() != null && config.getSourceValues().size() > 0) {
            if (!config.getSourceValues().contains(value)) {
                throw new EBBizException(ResManager.loadKDString("配置无效","InfoService_1","ebg-aqap-formplugin", new Object[0]));
            }
        }
        //如果需要多选，判断个数是否满足要求
        if (config.getMaxValueNum() > 1) {
            // Semicolons are tried first, and newlines only when the semicolon split gave one
            // piece. Example with min 1 and max 3: a value of a, newline, b gives one piece on
            // semicolons, then a and b on newlines; two pieces pass and the value is stored as
            // a;b. String.split drops trailing empty pieces, so a;b; also counts as two.
            String[] split = value.split(";");
            if (split.length == 1) {
                split = value.split("\n");
            }
            if (split.length > config.getMaxValueNum() || split.length < config.getMinValueNum()) {
                throw new EBBizException(ResManager.loadKDString("配置无效","InfoService_1","ebg-aqap-formplugin", new Object[0]));
            }
            info.setValue(Joiner.on(";").join(split));
        }
    }

    public boolean containsBankVersion(String bankVersionID) {
        // Reads the reference without ensureInit, so a load must already have happened through
        // another method; otherwise get() is null. Matching ignores case.
        for (BankVersionInfo v : serviceInfoAtomicReference.get().getBankVersions()) {
            if (v.getBankVersionID().equalsIgnoreCase(bankVersionID))
                return true;
        }
        return false;
    }

    private BankVersionInfo getBankVersionInfo(String bankVersionID) {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        // Returns the first bank version whose ID equals bankVersionID ignoring case, or null when
        // none does.
        return serviceInfo.getBankVersions().stream()
                .filter(v -> v.getBankVersionID().equalsIgnoreCase(bankVersionID))
                .findFirst().orElse(null);
    }

    private BankVersionInfo getBankVersionInfoWithException(String bankVersionID) {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        // Same lookup as getBankVersionInfo, but an unknown ID throws EBBizException with the ID
        // inserted into the message.
        return serviceInfo.getBankVersions().stream()
                .filter(v -> v.getBankVersionID().equalsIgnoreCase(bankVersionID))
                .findFirst().orElseThrow(() -> new EBBizException(String.format(ResManager.loadKDString("不存在的 bankVersionID：%s", "InfoService_3", "ebg-aqap-formplugin", new Object[0]), bankVersionID)));
    }

    public List<BankLoginInfo> getBankLoginInfoList(String bankVersionID) {
        // Returns null, not an empty list, for an unknown bankVersionID. getBankLoginConfig and
        // getBankLoginUploadConfig iterate the result directly and then throw
        // NullPointerException.
        BankVersionInfo bankVersionInfo = getBankVersionInfo(bankVersionID);
        if (bankVersionInfo != null) {
            return bankVersionInfo.getLogins();
        }
        return null;
    }

    public PropertyConfigItemInfo getCommonBusinessConfig(String key) {
        PropertyConfigItemInfo propertyConfigItemInfo = null;
        // Cache hits return without touching ServiceInfo.
        if (PropertyConfigItemMap.containsKey(key)) {
            return PropertyConfigItemMap.get(key);
        }
        List<PropertyConfigInfo> propertyConfigInfos = getCommonBusinessConfig();
        // Scans every common_business group. When the key appears in more than one group, each hit
        // overwrites the cache entry, so the last group's item is returned and kept.
        for (PropertyConfigInfo propertyConfigInfo : propertyConfigInfos) {
            List<PropertyConfigItemInfo> propertyConfigItemInfoList = propertyConfigInfo.getConfigItems();
            Optional<PropertyConfigItemInfo> optional = propertyConfigItemInfoList.stream()
                    .filter(bankConfig -> bankConfig.getKey().equalsIgnoreCase(key))
                    .findFirst();
            if (optional.isPresent()) {
                propertyConfigItemInfo = optional.get();
                PropertyConfigItemMap.put(key, propertyConfigItemInfo);
            }
        }
        return propertyConfigItemInfo;
    }

    public String getCommonBusinessConfigSourceName(String key, String value) {
        // Translates a stored value into its display name by position: with sourceValues 0 and 1
        // and sourceNames No and Yes, value 1 gives Yes. Matching ignores case, and a later
        // duplicate overrides an earlier one. An unknown key or value returns the value unchanged.
        String sourceName = value;
        PropertyConfigItemInfo commonBusinessConfig = getCommonBusinessConfig(key);
        if (commonBusinessConfig != null) {
            List<String> sourceValues = commonBusinessConfig.getSourceValues();
            if (CollectionUtil.isNotEmpty(sourceValues)) {
                for (int i = 0; i < sourceValues.size(); i++) {
                    if (sourceValues.get(i).equalsIgnoreCase(value)) {
                        // When plain sourceNames is empty, the loadKDString result of the
                        // multilingual name at the same index is used. Either names list shorter
                        // than sourceValues throws IndexOutOfBoundsException on a late match.
                        if (CollectionUtil.isEmpty(commonBusinessConfig.getSourceNames())) {
                            sourceName = commonBusinessConfig.getMlSourceNames().get(i).loadKDString();
                        } else {
                            sourceName = commonBusinessConfig.getSourceNames().get(i);
                        }
                    }
                }
            }
        }
        return sourceName;
    }

    public PropertyConfigItemInfo getBankBusinessConfig(String bankVersionID, String key) {
        PropertyConfigItemInfo propertyConfigItemInfo = null;
        // The cache key is the two strings joined; for example, version V1 and key rate give
        // V1rate.
        String mKey = bankVersionID + key;
        if (PropertyConfigItemMap.containsKey(mKey)) {
            return PropertyConfigItemMap.get(mKey);
        }
        // Searches the filtered copy, so account-number items are never found here. An unknown
        // bankVersionID makes the config null, and getConfigItems throws NullPointerException.
        PropertyConfigInfo propertyConfigInfo = getBankBusinessConfig(bankVersionID);
        List<PropertyConfigItemInfo> propertyConfigItemInfoList = propertyConfigInfo.getConfigItems();
        Optional<PropertyConfigItemInfo> optional = propertyConfigItemInfoList.stream()
                .filter(bankConfig -> bankConfig.getKey().equalsIgnoreCase(key))
                .findFirst();
        if (optional.isPresent()) {
            propertyConfigItemInfo = optional.get();
            PropertyConfigItemMap.put(mKey, propertyConfigItemInfo);
        }
        return propertyConfigItemInfo;
    }

    /**
     * 获取业务配置的映射名称
     */
    public String getBankBusinessConfigSourceName(String bankVersionID, String key, String value) {
        // Same positional value-to-name translation as getCommonBusinessConfigSourceName, applied
        // to the bank business item for this version and key.
        String sourceName = value;
        PropertyConfigItemInfo commonBusinessConfig = getBankBusinessConfig(bankVersionID, key);
        if (commonBusinessConfig != null) {
            List<String> sourceValues = commonBusinessConfig.getSourceValues();
            if (CollectionUtil.isNotEmpty(sourceValues)) {
                for (int i = 0; i < sourceValues.size(); i++) {
                    if (sourceValues.get(i).equalsIgnoreCase(value)) {
                        if (CollectionUtil.isEmpty(commonBusinessConfig.getSourceNames())) {
                            sourceName = commonBusinessConfig.getMlSourceNames().get(i).loadKDString();
                        } else {
                            sourceName = commonBusinessConfig.getSourceNames().get(i);
                        }
                    }
                }
            }
        }
        return sourceName;
    }

    private BankLoginInfo getBankLoginConfig(String bankVersionID, String key) {
        List<BankLoginInfo> bankLoginConfigList = getBankLoginInfoList(bankVersionID);
        for (BankLoginInfo bankLoginConfig : bankLoginConfigList) {
            // Login entries are matched on bankConfigId ignoring case, and the first match is
            // returned.
            if (bankLoginConfig.getBankConfigId().equalsIgnoreCase(key)) {
                return bankLoginConfig;
            }
        }
        return null;
    }

    public List<BankLoginInfo> getBankLoginUploadConfig(String bankVersionID) {
        List<BankLoginInfo> bankLoginConfigList = getBankLoginInfoList(bankVersionID);
        List<BankLoginInfo> bankLoginUploadConfigs = bankLoginConfigList.stream()
                .filter(c -> c.getInputType().equalsIgnoreCase("upload"))
                .collect(Collectors.toList());
        return bankLoginUploadConfigs;
    }

    public String getBankLoginConfigSourceName(String bankVersionID, String key, String value) {
        String sourceName = value;
        // Resolves the display name from the version's login entry rather than from a property
        // item, falling back to value when the entry or a matching value is missing.
        BankLoginInfo bankLoginConfig = getBankLoginConfig(bankVersionID, key);
        if (bankLoginConfig != null) {
            List<String> sourceValues = bankLoginConfig.getSourceValues();
            if (CollectionUtil.isNotEmpty(sourceValues)) {
                for (int i = 0; i < sourceValues.size(); i++) {
                    if (sourceValues.get(i).equalsIgnoreCase(value)) {
                        if (CollectionUtil.isEmpty(bankLoginConfig.getSourceNames())) {
                            sourceName = bankLoginConfig.getMlSourceNames().get(i).loadKDString();
                        } else {
                            sourceName = bankLoginConfig.getSourceNames().get(i);
                        }
                    }
                }
            }
        }
        return sourceName;
    }

    public PropertyConfigItemInfo getBankAcntConfig(String bankVersionID, String key) {
        // Not cached, unlike getBankBusinessConfig with a key. It searches only account-number
        // items, and an unknown bankVersionID throws NullPointerException at getConfigItems.
        PropertyConfigInfo propertyConfigInfo = getBankAcntConfig(bankVersionID);
        List<PropertyConfigItemInfo> propertyConfigItemInfoList = propertyConfigInfo.getConfigItems();
        Optional<PropertyConfigItemInfo> optional = propertyConfigItemInfoList.stream()
                .filter(bankConfig -> bankConfig.getKey().equalsIgnoreCase(key))
                .findFirst();
        if (optional.isPresent()) {
            return optional.get();
        }
        return null;
    }

    public String getBankAcntConfigSourceName(String bankVersionID, String key, String value) {
        String sourceName = value;
        // Same translation again, using the account-number item for this version and key.
        PropertyConfigItemInfo propertyConfigItem = getBankAcntConfig(bankVersionID, key);
        if (propertyConfigItem != null) {
            List<String> sourceValues = propertyConfigItem.getSourceValues();
            if (CollectionUtil.isNotEmpty(sourceValues)) {
                for (int i = 0; i < sourceValues.size(); i++) {
                    if (sourceValues.get(i).equalsIgnoreCase(value)) {
                        if (CollectionUtil.isEmpty(propertyConfigItem.getSourceNames())) {
                            sourceName = propertyConfigItem.getMlSourceNames().get(i).loadKDString();
                        } else {
                            sourceName = propertyConfigItem.getSourceNames().get(i);
                        }
                    }
                }
            }
        }
        return sourceName;
    }
}
