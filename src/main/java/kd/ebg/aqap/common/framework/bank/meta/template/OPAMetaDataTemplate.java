/*
 * Adds no login entries of its own: getBankLoginConfig delegates to the shared assembly, so the
 * front group stays empty unless a subclass overrides getBankFrontConfig.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 经银行开放平台（OpenAPI）直连的银行版本模板；服务网关等参数由各银行在 getBankFrontConfig 中给出
 */
public abstract class OPAMetaDataTemplate extends BaseMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        return BankMetaDataCollector.collectLoginConfigs(this);
    }
}
