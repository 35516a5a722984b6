/*
 * Resolves one bank-level setting for the current tenant: it builds an object-property key from
 * fixed ids and the tenant id, then reads the value through the shared property service.
 */
package kd.ebg.aqap.common.framework.services;

import kd.bos.context.RequestContext;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.service.properties.ObjectPropertyService;
import kd.ebg.egf.common.model.properties.ObjectPropertiesKey;

import org.springframework.stereotype.Component;

/**
 * 银行参数配置的取值
 */
@Component
public class BankConfigService {

    /**
     * 当前租户招行OPA的云直联模式（银行参数 CLOUD_TYPE：SAAS / NORMAL / PRE）的名称；未配置时取默认值（私有部署为标准模式，否则为saas模式）
     */
    public String getCmbOpaCloudTypeName() {
        ObjectPropertiesKey key = new ObjectPropertiesKey();
        key.setObjectID("CMB_OPA");
        key.setObjectName("BANK_BUSINESS");
        key.setAttrKey(BankPropertyConfig.CLOUD_TYPE);
        key.setCustomID(RequestContext.get().getTenantId());
        String value = new ObjectPropertyService().getPropertyValue(key);
        // An unset value falls back by deployment: the system property ebg.server.type equal to
        // "private" selects CLOUD_TYPE_N, and anything else, including an absent property, selects
        // CLOUD_TYPE_S.
        if (value == null) {
            value = "private".equals(System.getProperty("ebg.server.type")) ? BankPropertyConfig.CLOUD_TYPE_N : BankPropertyConfig.CLOUD_TYPE_S;
        }
        // Matching is case-insensitive; any value other than the S and Y constants, unknown ones
        // included, yields the N name.
        if (BankPropertyConfig.CLOUD_TYPE_S.equalsIgnoreCase(value)) {
            return BankPropertyConfig.CLOUD_TYPE_KEY_S.loadKDString();
        }
        if (BankPropertyConfig.CLOUD_TYPE_Y.equalsIgnoreCase(value)) {
            return BankPropertyConfig.CLOUD_TYPE_KEY_Y.loadKDString();
        }
        return BankPropertyConfig.CLOUD_TYPE_KEY_N.loadKDString();
    }
}
