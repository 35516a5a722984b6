/*
 * Keeps one process-wide ServiceInfo, parsed from the JSON stored under "eb_frameworkInfos" in the
 * FrameworkInfoConfiguration map, and answers per-bank-version lookups from it. Every public
 * lookup goes through getBankVersionInfo, which calls ensureInit and so loads the data lazily on
 * first use. getBankBusinessConfig and getBankAcntConfig split a version's config items by their
 * isAccNo flag. Each returns a copy holding only one side of that split. Because the holder is
 * static, all instances of the class share the loaded data.
 */
package kd.ebg.aqap.business.other.service;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.ebg.aqap.business.other.info.BankLoginInfo;
import kd.ebg.aqap.business.other.info.BankVersionInfo;
import kd.ebg.aqap.business.other.info.PropertyConfigInfo;
import kd.ebg.aqap.business.other.info.PropertyConfigItemInfo;
import kd.ebg.aqap.business.other.info.ServiceInfo;
import kd.ebg.aqap.common.utils.BeanFactory;
import kd.ebg.aqap.mservice.boot.configuration.FrameworkInfoConfiguration;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class InfoService {
    private final static EBGLogger logger = EBGLogger.getInstance().getLogger(InfoService.class);

    /**
     * Stays null until a load succeeds; null is the signal that makes ensureInit retry the load.
     * Once set, the shown code never replaces it.
     */
    private static AtomicReference<ServiceInfo> serviceInfoAtomicReference = new AtomicReference<>();

    //更新时间（每次更新刷新）
    private static Long lastUpdateTime = 1L;

    //更新周期
    private final static Long UPDATEPEROID = 6000L;

    private static String banksInfo = "";

    /**
     * Synchronized and re-checks null, so concurrent first callers build the ServiceInfo only
     * once; callers that lose the race find it already set and do nothing.
     */
    private synchronized void init(){
        if(Objects.isNull(serviceInfoAtomicReference.get())) {
            //获取后台信息
            String result = null;
            try {
                FrameworkInfoConfiguration infoConfiguration = BeanFactory.getBean(FrameworkInfoConfiguration.class);
                Map<String, String> map = infoConfiguration.getFrameworkInfoMap();
                // If the cached map is missing or lacks the JSON, frameworkInfoToMap rebuilds it
                // before the key is read.
                if (map == null || StringUtils.isEmpty(map.get("eb_frameworkInfos"))) {
                    map = infoConfiguration.frameworkInfoToMap();
                    logger.info("重新构建页面元数据放入内存完成");
                }
                if (map != null) {
                    result = map.get("eb_frameworkInfos");
                }

            } catch (Exception e) {
                // Failures are only logged, so a failed load leaves the reference null and the
                // next lookup tries again.
                logger.error("获取数据异常 ： ", e);
            }
            if (Objects.nonNull(result)){
                serviceInfoAtomicReference.set(JsonUtil.fromJson(result, ServiceInfo.class ));
            } else {
                logger.error("获取数据失败");
            }
            lastUpdateTime = System.currentTimeMillis();
        }
    }
    /**
     * Checks without taking the lock, so once data is loaded, lookups do not serialize on init.
     */
    private void ensureInit(){
        if(Objects.isNull(serviceInfoAtomicReference.get())){
            init();
        }
    }

    /**
     * 获取版本的配置信息
     * @param bankVersionID 版本ID
     * @return 版本配置信息
     */
    public PropertyConfigInfo getBankConfig(String bankVersionID) {
        BankVersionInfo versionInfo = this.getBankVersionInfo(bankVersionID);
        if (versionInfo == null) {
            return null;
        }
        return versionInfo.getPropertyConfigInfo();
    }

    /*
     * 获取版本的业务配置信息
     * @param bankVersionID 版本ID
     * @return 版本业务配置信息
     */
    public PropertyConfigInfo getBankBusinessConfig(String bankVersionID) {
        PropertyConfigInfo propertyConfigInfo = this.getBankConfig(bankVersionID);
        if (propertyConfigInfo == null) {
            return null;
        }
        // BeanUtils copies properties by reference, so the copy first shares the cached item list.
        // The copy's list is then replaced with a new filtered list, so the cached config keeps
        // all its items.
        PropertyConfigInfo propertyConfigInfoCopy = new PropertyConfigInfo();
        BeanUtils.copyProperties(propertyConfigInfo, propertyConfigInfoCopy);

        // Keeps the items whose isAccNo is false, so the result holds the business settings;
        // getBankAcntConfig keeps the opposite set.
        List<PropertyConfigItemInfo> configItemInfos = propertyConfigInfoCopy.getConfigItems().stream()
                .filter(configItemInfo -> !configItemInfo.isAccNo()).collect(Collectors.toList());
        propertyConfigInfoCopy.setConfigItems(configItemInfos);
        return propertyConfigInfoCopy;
    }

    /**
     * 获取版本的关于账号的配置信息
     * @param bankVersionID 版本ID
     * @return 账号配置信息
     */
    public PropertyConfigInfo getBankAcntConfig(String bankVersionID) {
        PropertyConfigInfo propertyConfigInfo = this.getBankConfig(bankVersionID);
        if (propertyConfigInfo == null) {
            return null;
        }
        PropertyConfigInfo propertyConfigInfoCopy = new PropertyConfigInfo();
        BeanUtils.copyProperties(propertyConfigInfo, propertyConfigInfoCopy);

        List<PropertyConfigItemInfo> configItemInfos = propertyConfigInfoCopy.getConfigItems().stream()
                .filter(configItemInfo -> configItemInfo.isAccNo()).collect(Collectors.toList());
        propertyConfigInfoCopy.setConfigItems(configItemInfos);
        return propertyConfigInfoCopy;
    }

    private BankVersionInfo getBankVersionInfo(String bankVersionID) {
        ensureInit();
        ServiceInfo serviceInfo = serviceInfoAtomicReference.get();
        // Matching ignores case, so "abc_v1" finds a version stored as "ABC_V1". Only the first
        // match is used, and null is returned when none exists.
        return serviceInfo.getBankVersions().stream().filter(v -> v.getBankVersionID().equalsIgnoreCase(bankVersionID)).findFirst()
                .orElse(null);
    }

    public List<BankLoginInfo> getBankLoginInfoList(String bankVersionID) {
        BankVersionInfo bankVersionInfo = this.getBankVersionInfo(bankVersionID);
        if (bankVersionInfo != null) {
            return bankVersionInfo.getLogins();
        }
        // An unknown version yields null, not an empty list.
        return null;
    }
}
