/*
 * Holds the descriptive and wiring data of one bank version. This covers identifiers and display
 * text, availability and display flags, a concurrency count and a sort number, the login and bank
 * configuration entries, the service implementation classes and a map from each service interface
 * to its implementations, plus property and metadata objects. It is a mutable bean filled through
 * setters and read back through getters; the info contributor, for one, walks each version's login
 * configs, bank configs, property config and implementation map. Four setters copy into a list or
 * map owned by the instance, the other collection setters keep the caller's reference, and every
 * getter hands out the stored object itself.
 */
package kd.ebg.aqap.common.framework.frame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.handler.AbstractBizHandler;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.aqap.common.framework.properties.PropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.model.bank.BankConfig;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class BankVersion {
    //银行版本ID
    private String bankVersionID;
    //银行版本名称
    private String bankVersionName;
    //宿主银行名称，对外可见
    private String bankName;
    //版本说明,对外可见
    private String bankVersionDescription;
    //明细唯一版本
    private String detailUniqueVersion;
    //明细是否返回币种，默认false
    private boolean isDetailSupportMultiCurrency;
    // 版本号，版本标识
    private String version;
    // 是否可用，默认false
    private boolean available = false;
    // 是否在集成对接中显示
    private boolean showInJdy = false;
    // 并发调用第三方接口总次数
    private int concurrentCount;
    // 排序号
    private int sortNum;
    // 登录配置各项
    private List<BankLoginConfig> bankLoginConfigs;
    // 配置信息说明
    private List<BankConfig> bankConfigs;
    // 业务实现类
    private List<Class<? extends IBankService>> bizImplClasses;
    // 批次号ID实现
    private List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses;
    // 明细序号ID实现
    private List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses;
    // 属性配置
    private PropertyConfig propertyConfig;
    // 版本元数据信息
    private BankVersionMetaInfo bankVersionMetaInfo;
    // 海外支付相关
    private List<Class<? extends AbstractBizHandler>> overseaHandlerClasses;


    // 各个原子服务对应的实现类
    private Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap;

    /**
     * Stored by reference through its setter; nothing in this class reads or derives it.
     */
    private List<BankPropertyFunItem> bankPropertyFunItems;

    public int getSortNum() {
        return sortNum;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public String getBankVersionID() {
        return bankVersionID;
    }

    public void setBankVersionID(String bankVersionID) {
        this.bankVersionID = bankVersionID;
    }

    public String getBankVersionName() {
        return bankVersionName;
    }

    public void setBankVersionName(String bankVersionName) {
        this.bankVersionName = bankVersionName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankVersionDescription() {
        return bankVersionDescription;
    }

    public void setBankVersionDescription(String bankVersionDescription) {
        this.bankVersionDescription = bankVersionDescription;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Defaults to false, so a version counts as unavailable until setAvailable(true) is called.
     */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isShowInJdy() {
        return showInJdy;
    }

    public void setShowInJdy(boolean showInJdy) {
        this.showInJdy = showInJdy;
    }

    /**
     * Left at 0 when never set, since it is a primitive int field.
     */
    public int getConcurrentCount() {
        return concurrentCount;
    }

    public void setConcurrentCount(int concurrentCount) {
        this.concurrentCount = concurrentCount;
    }

    public boolean isDetailSupportMultiCurrency() {
        return isDetailSupportMultiCurrency;
    }

    public void setDetailSupportMultiCurrency(boolean detailSupportMultiCurrency) {
        isDetailSupportMultiCurrency = detailSupportMultiCurrency;
    }

    /**
     * Like the other collection getters, this returns the stored list itself, so a caller's
     * changes alter this version's data; it stays null until the setter is first called.
     */
    public List<BankLoginConfig> getBankLoginConfigs() {
        return bankLoginConfigs;
    }

    /**
     * Replaces the contents. The first call creates the owned list, and later calls clear it
     * before copying, so the list mirrors only the latest argument. A null argument makes addAll
     * throw, and when the list already existed it has been cleared by then.
     */
    public void setBankLoginConfigs(List<BankLoginConfig> bankLoginConfigs) {
        if (this.bankLoginConfigs == null) {
            this.bankLoginConfigs = new ArrayList<>(10);
        } else {
            this.bankLoginConfigs.clear();
        }
        this.bankLoginConfigs.addAll(bankLoginConfigs);
    }

    public List<BankConfig> getBankConfigs() {
        return bankConfigs;
    }

    /**
     * Unlike the login-config setter, this one never clears, so calls accumulate: setting [a] and
     * then [b] leaves [a, b]. Elements are copied into the owned list rather than keeping the
     * caller's list, and a null argument throws from addAll.
     */
    public void setBankConfigs(List<BankConfig> bankConfigs) {
        if (this.bankConfigs == null) {
            this.bankConfigs = new ArrayList<>(10);
        }
        this.bankConfigs.addAll(bankConfigs);
    }

    public List<Class<? extends IBankService>> getBizImplClasses() {
        return bizImplClasses;
    }

    /**
     * Also accumulates across calls into an owned list, created with capacity 16; a class passed
     * in two calls appears twice, because ArrayList keeps duplicates.
     */
    public void setBizImplClasses(List<Class<? extends IBankService>> bizImplClasses) {
        if (this.bizImplClasses == null) {
            this.bizImplClasses = new ArrayList<>(16);
        }
        this.bizImplClasses.addAll(bizImplClasses);
    }

    public String getDetailUniqueVersion() {
        return detailUniqueVersion;
    }

    public void setDetailUniqueVersion(String detailUniqueVersion) {
        this.detailUniqueVersion = detailUniqueVersion;
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return batchSeqIDClasses;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show through the
     * getter, and null is stored as null; the same holds for the detail ID, property item and
     * oversea handler setters.
     */
    public void setBatchSeqIDClasses(List<Class<? extends IBankBatchSeqIDCreator>> batchSeqIDClasses) {
        this.batchSeqIDClasses = batchSeqIDClasses;
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return detailSeqIDClasses;
    }

    public void setDetailSeqIDClasses(List<Class<? extends IBankDetailSeqIDCreator>> detailSeqIDClasses) {
        this.detailSeqIDClasses = detailSeqIDClasses;
    }

    public PropertyConfig getPropertyConfig() {
        return propertyConfig;
    }

    public void setPropertyConfig(PropertyConfig propertyConfig) {
        this.propertyConfig = propertyConfig;
    }

    public BankVersionMetaInfo getBankVersionMetaInfo() {
        return bankVersionMetaInfo;
    }

    public void setBankVersionMetaInfo(BankVersionMetaInfo bankVersionMetaInfo) {
        this.bankVersionMetaInfo = bankVersionMetaInfo;
    }

    /**
     * Returns the live map, which stays null until setImplMap is first called.
     */
    public Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> getImplMap() {
        return implMap;
    }

    /**
     * Merges into an owned ConcurrentHashMap instead of replacing it. Keys in the argument
     * overwrite equal keys already present and other keys stay, so putting {A→x} and then {B→y}
     * leaves both. ConcurrentHashMap rejects null keys and values, so a null implementation list
     * throws, as does a null map.
     */
    public void setImplMap(Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap) {
        if (this.implMap == null) {
            this.implMap = new ConcurrentHashMap<>(10);
        }
        this.implMap.putAll(implMap);
    }

    public List<BankPropertyFunItem> getBankPropertyFunItems() {
        return bankPropertyFunItems;
    }

    public void setBankPropertyFunItems(List<BankPropertyFunItem> bankPropertyFunItems) {
        this.bankPropertyFunItems = bankPropertyFunItems;
    }

    public List<Class<? extends AbstractBizHandler>> getOverseaHandlerClasses() {
        return overseaHandlerClasses;
    }

    public void setOverseaHandlerClasses(List<Class<? extends AbstractBizHandler>> overseaHandlerClasses) {
        this.overseaHandlerClasses = overseaHandlerClasses;
    }
}
