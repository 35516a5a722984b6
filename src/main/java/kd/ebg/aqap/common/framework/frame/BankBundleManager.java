/*
 * Registry of bank plugins. init() asks ReflectUtil for every implementation of
 * AtomicBizMetaCollector and of BankMetaDataCollector. It loads the business metadata first, then
 * turns each bank collector into a BankVersion and groups the versions under a Bank keyed by short
 * name. Lookups then go by bank version ID, and every implementation lookup creates a fresh
 * instance through ReflectUtil.newInstance. Metadata must load before banks, because each
 * version's interface-to-implementation map is built from the metadata already collected.
 */
package kd.ebg.aqap.common.framework.frame;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataInfo;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.utils.ReflectUtil;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.bank.api.IBankServiceDesc;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

import org.springframework.stereotype.Component;

/**
 * 银行插件注册表：加载各银行版本的元数据（BankMetaDataCollector）与业务原子接口元数据（AtomicBizMetaCollector），
 * 按银行版本提供业务接口的实现。容器中的 Bean 与 getInstance() 是同一个实例
 */
@Component
public class BankBundleManager {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankBundleManager.class);

    /**
     * Every constructor call assigns this field, so the most recently created manager is the one
     * getInstance returns. It is volatile so the double-checked lookup sees a fully published
     * reference.
     */
    private static volatile BankBundleManager instance;

    /**
     * Maps a bank version ID to its BankVersion. The map is sorted, so getBankVersions() iterates
     * in ID order.
     */
    private final Map<String, BankVersion> bankVersions = new ConcurrentSkipListMap<>();
    /**
     * Maps a bank version ID to the collector it was built from, for lookups that need the raw
     * BankMetaDataInfo such as the short name or key names.
     */
    private final Map<String, BankMetaDataCollector> collectors = new ConcurrentHashMap<>(32);
    /**
     * Maps a bank short name to its Bank, sorted by short name.
     */
    private final Map<String, Bank> banks = new ConcurrentSkipListMap<>();
    /**
     * Entries from every AtomicBizMetaCollector, in load order; buildImplMap walks them in this
     * order.
     */
    private final List<AtomicBizMeta> bizMetas = new CopyOnWriteArrayList<>();
    /**
     * Keyword lists written from outside through setKeyWords. They are kept apart from the
     * keywords that plugins register.
     */
    private final Map<String, List<String>> keyWords = new ConcurrentHashMap<>(32);
    /**
     * Set only after both loading passes finish.
     */
    private volatile boolean inited;

    public BankBundleManager() {
        instance = this;
    }

    public static BankBundleManager getInstance() {
        // The constructor stores itself in instance, so the result of new need not be kept. A
        // manager created here has not run init(), and its maps stay empty until init() is called.
        if (instance == null) {
            synchronized (BankBundleManager.class) {
                if (instance == null) {
                    new BankBundleManager();
                }
            }
        }
        return instance;
    }

    /**
     * 扫描并加载全部业务原子接口元数据与银行插件，只加载一次
     */
    public synchronized void init() {
        // init is synchronized, so a second caller waits, then sees inited true and returns
        // without rescanning.
        if (inited) {
            return;
        }
        // This loop must come before plugin registration, because register() builds each version's
        // implMap from bizMetas; metadata added later would not reach versions already registered.
        for (Class<?> clazz : implementationsOf(AtomicBizMetaCollector.class)) {
            try {
                // Each collector is created through its no-argument constructor. If creating it or
                // reading its list throws anything, including an Error, the class is logged and
                // skipped so the other plugins still load.
                bizMetas.addAll(((AtomicBizMetaCollector) clazz.newInstance()).getAtomicBizMeta());
            } catch (Throwable t) {
                logger.error("加载业务元数据" + clazz.getName() + "出现异常", t);
            }
        }
        for (Class<?> clazz : implementationsOf(BankMetaDataCollector.class)) {
            try {
                // Failures in construction or registration are logged, and the loop moves on to
                // the next plugin.
                register((BankMetaDataCollector) clazz.newInstance());
            } catch (Throwable t) {
                logger.error("加载银行插件" + clazz.getName() + "出现异常", t);
            }
        }
        // Set even when some plugins failed, so a later init() does not retry them.
        inited = true;
        logger.info("银行插件加载完成，银行版本{}个，业务元数据{}个", bankVersions.size(), bizMetas.size());
    }

    private static Set<Class<?>> implementationsOf(Class<?> collectorInterface) {
        Set<Class<?>> classes = ReflectUtil.getSubTypesOf(collectorInterface);
        // Turns a null result into an empty set, so the loops in init() need no null check.
        return classes == null ? Collections.<Class<?>>emptySet() : classes;
    }

    private void register(BankMetaDataCollector collector) {
        // Runs baseConfigInit before metaDataInit, and only then reads the version data that these
        // hooks prepare.
        collector.baseConfigInit();
        collector.metaDataInit();
        // The collector must also implement BankMetaDataInfo; if it does not, the cast throws
        // ClassCastException, which init() logs.
        BankMetaDataInfo info = (BankMetaDataInfo) collector;
        String bankVersionID = info.getBankVersionID();

        BankVersion version = new BankVersion();
        version.setBankVersionID(bankVersionID);
        version.setBankVersionName(info.getBankVersionName());
        version.setBankName(info.getBankName());
        version.setBankVersionDescription(info.getDescription());
        // Every registered version starts out available.
        version.setAvailable(true);
        version.setShowInJdy(collector.showInJdy());
        version.setConcurrentCount(info.getConcurrentCount());
        version.setDetailSupportMultiCurrency(collector.isDetailSupportMultiCurrency());
        Map<String, String> uniqueRule = collector.getDetailUniqueRule();
        // Keeps only the rule's keys, joined by "|". For a map whose keys iterate as a, b the
        // result is "a|b". A null or empty rule leaves the field unset.
        if (uniqueRule != null && !uniqueRule.isEmpty()) {
            version.setDetailUniqueVersion(String.join("|", uniqueRule.keySet()));
        }
        List<BankLoginConfig> loginConfigs = collector.getBankLoginConfig();
        // A null list from the collector becomes an empty list, so readers of the version can
        // iterate without checking for null; bizImplClasses below gets the same treatment.
        version.setBankLoginConfigs(loginConfigs == null ? new ArrayList<>(1) : loginConfigs);
        version.setBankConfigs(new ArrayList<>(1));
        List<Class<? extends IBankService>> implClasses = collector.getBizImplClasses();
        version.setBizImplClasses(implClasses == null ? new ArrayList<>(1) : implClasses);
        // Both sequence-ID lists are stored as returned and may be null; the two getters further
        // down check for null and for empty.
        version.setBatchSeqIDClasses(collector.getBatchSeqIDClasses());
        version.setDetailSeqIDClasses(collector.getDetailSeqIDClasses());
        BankPropertyConfig propertyConfig = collector.getPropertyConfig();
        // Stamps this version's ID onto the property config before attaching it.
        if (propertyConfig != null) {
            propertyConfig.setBankVersionID(bankVersionID);
        }
        version.setPropertyConfig(propertyConfig);
        version.setBankVersionMetaInfo(collector.getBankVersionMetaInfo());
        version.setOverseaHandlerClasses(collector.getOverseaHandlerClasses());
        version.setBankPropertyFunItems(collector.getBankPropertyFunItems());
        // Reads the list that was just set, which is never null, so buildImplMap can loop over it
        // directly.
        version.setImplMap(buildImplMap(version.getBizImplClasses()));

        // A second collector with the same version ID replaces the first in both maps. Its version
        // is still appended to the Bank's list, so that list then holds both.
        collectors.put(bankVersionID, collector);
        bankVersions.put(bankVersionID, version);
        // computeIfAbsent creates the Bank only once per short name. The first version registered
        // under that name supplies the Bank's name and description.
        Bank bank = banks.computeIfAbsent(info.getBankShortName(), Bank::new);
        synchronized (bank) {
            if (bank.getBankName() == null) {
                bank.setBankName(info.getBankName());
                bank.setBankDescription(info.getDescription());
            }
            for (String keyName : info.getKeyNames()) {
                // Keywords are de-duplicated per bank. For example, versions offering ["x","y"]
                // and ["y","z"] leave ["x","y","z"].
                if (!bank.getBankNameKeyWords().contains(keyName)) {
                    bank.getBankNameKeyWords().add(keyName);
                }
            }
            bank.getBankVersions().add(version);
        }
    }

    /** 每个业务原子接口对应本银行版本中实现了它的类 */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> buildImplMap(List<Class<? extends IBankService>> implClasses) {
        // Goes through bizMetas in order. For each entry it collects, in registration order, the
        // implementation classes assignable to that entry's interface. Interfaces with no
        // implementation are left out, and one class can appear under several interfaces.
        Map<Class<? extends IBankServiceDesc>, List<Class<? extends IBankService>>> implMap = new LinkedHashMap<>(16);
        for (AtomicBizMeta meta : bizMetas) {
            List<Class<? extends IBankService>> impls = new ArrayList<>(2);
            for (Class<? extends IBankService> implClass : implClasses) {
                if (meta.getBizInterface().isAssignableFrom(implClass)) {
                    impls.add(implClass);
                }
            }
            if (!impls.isEmpty()) {
                implMap.put((Class) meta.getBizInterface(), impls);
            }
        }
        return implMap;
    }

    /**
     * 取银行版本中实现 bizInterface、且 match(matchArg) 为真的实现类的新实例，没有时返回 null。
     * 实现类的 match 方法不接受 matchArg 的类型时，不以 match 排除该实现；否则只按 match 选择，唯一的实现 match 为假时也不取用，多个为真时取登记顺序中的第一个
     */
    public <T> T getImpl(String bankVersionID, Class<T> bizInterface, Object matchArg) {
        BankVersion version = getBankVersionInfo(bankVersionID);
        if (version == null) {
            return null;
        }
        // Walks the classes in registration order and instantiates each concrete candidate until
        // one matches. An instance that fails to match is discarded, so one call may create
        // several objects.
        for (Class<? extends IBankService> implClass : version.getBizImplClasses()) {
            if (bizInterface.isAssignableFrom(implClass) && !Modifier.isAbstract(implClass.getModifiers())) {
                Object impl = ReflectUtil.newInstance(implClass);
                // A null from ReflectUtil.newInstance skips the class.
                if (impl != null && matches(impl, matchArg)) {
                    return bizInterface.cast(impl);
                }
            }
        }
        return null;
    }

    private static boolean matches(Object impl, Object matchArg) {
        // Looks for a public one-argument method named match. Bridge methods are excluded, so a
        // generic match(T) is tested against its real parameter type. For example, with
        // match(String) and matchArg 5 no method applies, and the implementation is accepted; with
        // "x" the return value of match decides. A null matchArg is passed to the first
        // one-argument match found. When several overloads accept the argument, which one runs
        // depends on the order of getMethods, which Java leaves unspecified.
        for (Method method : impl.getClass().getMethods()) {
            if ("match".equals(method.getName()) && method.getParameterCount() == 1 && !method.isBridge()
                    && (matchArg == null || method.getParameterTypes()[0].isInstance(matchArg))) {
                try {
                    // Only Boolean.TRUE counts as a match; a null return or an exception counts as
                    // no match.
                    return Boolean.TRUE.equals(method.invoke(impl, matchArg));
                } catch (Exception e) {
                    logger.error(impl.getClass().getName() + ".match 出现异常", e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 按类名取银行版本中实现 bizInterface 的实现类的新实例，没有时返回 null
     */
    public <T> T getImplByClassName(String bankVersionID, Class<T> bizInterface, String className) {
        BankVersion version = getBankVersionInfo(bankVersionID);
        if (version == null) {
            return null;
        }
        for (Class<? extends IBankService> implClass : version.getBizImplClasses()) {
            // Compares the fully qualified name. Abstract classes are not filtered out here,
            // unlike in getImpl.
            if (implClass.getName().equals(className) && bizInterface.isAssignableFrom(implClass)) {
                // Class.cast(null) returns null, so a failed instantiation also gives null.
                return bizInterface.cast(ReflectUtil.newInstance(implClass));
            }
        }
        return null;
    }

    public IBankService getImpl(Class<? extends IBankService> implClass) {
        return ReflectUtil.newInstance(implClass);
    }

    public IBankBatchSeqIDCreator getBatchSeqIdImplOrNull(String bankVersionID) {
        BankVersion version = getBankVersionInfo(bankVersionID);
        // Uses only the first registered batch sequence-ID class, and returns null for an unknown
        // version or an empty or null list.
        if (version == null || version.getBatchSeqIDClasses() == null || version.getBatchSeqIDClasses().isEmpty()) {
            return null;
        }
        return ReflectUtil.newInstance(version.getBatchSeqIDClasses().get(0));
    }

    public IBankDetailSeqIDCreator getDetailSeqIdImplOrNull(String bankVersionID) {
        BankVersion version = getBankVersionInfo(bankVersionID);
        if (version == null || version.getDetailSeqIDClasses() == null || version.getDetailSeqIDClasses().isEmpty()) {
            return null;
        }
        // The first registered detail sequence-ID class wins, as with the batch version above.
        return ReflectUtil.newInstance(version.getDetailSeqIDClasses().get(0));
    }

    public Collection<Bank> getBanks() {
        // A live view of the sorted map, ordered by short name, not a copy.
        return banks.values();
    }

    public Collection<BankVersion> getBankVersions() {
        return bankVersions.values();
    }

    public Collection<AtomicBizMeta> getBizMetas() {
        // Returns the list itself rather than a copy.
        return bizMetas;
    }

    public BankVersion getBankVersionInfo(String bankVersionID) {
        // A null ID gives null instead of reaching the concurrent map, which rejects null keys.
        return bankVersionID == null ? null : bankVersions.get(bankVersionID);
    }

    public String getBankVersionName(String bankVersionID) {
        BankVersion version = getBankVersionInfo(bankVersionID);
        return version == null ? null : version.getBankVersionName();
    }

    public String getBankShortName(String bankVersionID) {
        BankMetaDataCollector collector = getBankMetaDataCollectorImpl(bankVersionID);
        // Reads the short name from the stored collector, and returns null for unknown IDs.
        return collector == null ? null : ((BankMetaDataInfo) collector).getBankShortName();
    }

    public List<BankLoginConfig> getBankLoginConfig(String bankVersionID) {
        BankVersion version = getBankVersionInfo(bankVersionID);
        // An unknown ID gives a new empty list, so callers can iterate without a null check.
        return version == null ? new ArrayList<>(1) : version.getBankLoginConfigs();
    }

    public BankMetaDataCollector getBankMetaDataCollectorImpl(String bankVersionID) {
        return bankVersionID == null ? null : collectors.get(bankVersionID);
    }

    public boolean isForeignBank(String bankVersionID) {
        BankVersion version = getBankVersionInfo(bankVersionID);
        // False for an unknown version or for one without a property config.
        return version != null && version.getPropertyConfig() != null && version.getPropertyConfig().isForeignBank();
    }

    /** 缓存的同行关键字（由关键字配置写入），未设置时为 null */
    public List<String> getKeyWords(String bankVersionID) {
        return bankVersionID == null ? null : keyWords.get(bankVersionID);
    }

    public void setKeyWords(String bankVersionID, List<String> words) {
        // A null ID or a null list is ignored; a later call for the same ID replaces the stored
        // list.
        if (bankVersionID != null && words != null) {
            keyWords.put(bankVersionID, words);
        }
    }

    /** 银行插件登记的关键字，另含银行名称 */
    public List<String> getBankKeyWords(String bankVersionID) {
        // Builds a new list on each call: the plugin's key names in their order, then the bank
        // name if it is not already among them. For example, keys ["ABC"] with name "Bank A" give
        // ["ABC","Bank A"]. An unknown ID gives an empty list.
        List<String> result = new ArrayList<>(4);
        BankMetaDataCollector collector = getBankMetaDataCollectorImpl(bankVersionID);
        if (collector != null) {
            BankMetaDataInfo info = (BankMetaDataInfo) collector;
            result.addAll(info.getKeyNames());
            if (info.getBankName() != null && !result.contains(info.getBankName())) {
                result.add(info.getBankName());
            }
        }
        return result;
    }
}
