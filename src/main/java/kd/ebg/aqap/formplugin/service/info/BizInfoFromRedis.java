/*
 * Supplies the framework-info string by reading the single fixed key eb_frameworkInfos from
 * CosmicCache, as a Spring component implementing BizInfoStore.
 */
package kd.ebg.aqap.formplugin.service.info;

import kd.ebg.egf.common.cache.CosmicCache;

import org.springframework.stereotype.Component;

@Component
public class BizInfoFromRedis implements BizInfoStore{
    private static final String BANK_FRAMEWORK_INFO_KEY = "eb_frameworkInfos";
    @Override
    public String get() {
        return CosmicCache.get(BANK_FRAMEWORK_INFO_KEY);
    }
}
