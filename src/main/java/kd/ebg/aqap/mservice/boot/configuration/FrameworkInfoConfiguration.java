/*
 * Collects framework metadata through FrameworkInfoContributor, serializes it to JSON, and
 * publishes that one string under eb_frameworkInfos in a new in-memory map and in CosmicCache.
 * getFrameworkInfoMap returns null until frameworkInfoToMap has run once.
 */
package kd.ebg.aqap.mservice.boot.configuration;

import java.util.Map;

import kd.ebg.aqap.common.framework.info.FrameworkInfoContributor;
import kd.ebg.aqap.common.framework.info.Info;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.JsonUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 框架元数据（银行、银行版本、业务、配置项、前置机参数、调度任务）：由 FrameworkInfoContributor 收集，
 * 以 JSON 存于内存 map 及缓存的 eb_frameworkInfos 下，供页面与业务读取
 */
@Component
public class FrameworkInfoConfiguration {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(FrameworkInfoConfiguration.class);

    public static final String FRAMEWORK_INFOS_KEY = "eb_frameworkInfos";

    private static final int CHUNK_SIZE = 64 * 1024;

    @Autowired
    private FrameworkInfoContributor frameworkInfoContributor;

    private volatile Map<String, String> frameworkInfoMap;

    /**
     * Synchronized so concurrent rebuilds run one at a time; the volatile field is swapped to the
     * new map only after it and the cache are filled, so readers see either the old or the new
     * map.
     */
    public synchronized Map<String, String> frameworkInfoToMap() {
        Info.Builder builder = new Info.Builder();
        frameworkInfoContributor.contribute(builder);
        String json = JsonUtil.toJson(builder.build().getDetails());
        Map<String, String> map = new FrameworkInfoMap<String, String>(CHUNK_SIZE);
        map.put(FRAMEWORK_INFOS_KEY, json);
        CosmicCache.put(FRAMEWORK_INFOS_KEY, json);
        frameworkInfoMap = map;
        logger.info("框架元数据 {} 字符", json.length());
        return map;
    }

    public Map<String, String> getFrameworkInfoMap() {
        return frameworkInfoMap;
    }
}
