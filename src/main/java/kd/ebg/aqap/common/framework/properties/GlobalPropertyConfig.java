/*
 * Holds the system and common-business configuration groups and decides which stored object id a
 * configuration item is read under. The constructor collects every key of both groups into
 * globalKeys. getConfigValue reads those keys under the shared common object id and reads any
 * other key under the bank version of the current context. The item itself does the lookup and the
 * fallback to its default.
 */
package kd.ebg.aqap.common.framework.properties;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.common.collect.Lists;

import kd.ebg.egf.common.context.EBContext;

import org.springframework.stereotype.Component;

/**
 * 全局配置：系统配置与通用业务配置，并负责按配置项的归属读取其当前值
 */
@Component
public class GlobalPropertyConfig {

    static final String COMMON_OBJECT_ID = "common_business";

    private static volatile GlobalPropertyConfig instance;

    private final List<PropertyConfig> propertyConfigs = Lists.newArrayList(new SystemPropertyConfig(), new BusinessPropertyConfig());

    private final Set<String> globalKeys = new HashSet<>(64);

    public GlobalPropertyConfig() {
        for (PropertyConfig config : propertyConfigs) {
            for (PropertyConfigItem item : config.getAllPropertyConfigItems()) {
                globalKeys.add(item.getKey());
            }
        }
        // Each construction replaces the static instance, including the one Spring performs for
        // this component, so getInstance returns the object built last.
        instance = this;
    }

    public static GlobalPropertyConfig getInstance() {
        if (instance == null) {
            synchronized (GlobalPropertyConfig.class) {
                if (instance == null) {
                    new GlobalPropertyConfig();
                }
            }
        }
        return instance;
    }

    public Collection<PropertyConfig> getPropertyConfigList() {
        return propertyConfigs;
    }

    /**
     * 系统、通用业务配置项取 common_business 下的值；银行业务配置项取当前上下文银行版本下的值（无上下文时为默认值）
     */
    public String getConfigValue(PropertyConfigItem item) {
        String objectID = COMMON_OBJECT_ID;
        // A key missing from globalKeys is treated as a bank business item, so its value depends
        // on the bank version of the calling context.
        if (!globalKeys.contains(item.getKey())) {
            EBContext context = EBContext.getContext();
            // With no context the object id is null; the item then skips the query and returns its
            // first default.
            objectID = context == null ? null : context.getBankVersionID();
        }
        return item.getCurrentValueWithObjectID(objectID);
    }
}
