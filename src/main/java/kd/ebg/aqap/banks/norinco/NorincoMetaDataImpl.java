/*
 * Registers the bank channel with the framework through init and getter callbacks. These set
 * transport settings, display names, one login parameter and the five service classes. USER_ID
 * links the login field declared here to the value each service class reads back when it builds
 * its request URI. No batch or detail sequence-ID creators are registered. Property settings come
 * from BankBusinessConfig.
 */
package kd.ebg.aqap.banks.norinco;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.norinco.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.norinco.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.norinco.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.norinco.services.payment.CompanyPayImpl;
import kd.ebg.aqap.banks.norinco.services.payment.CompanyQueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class NorincoMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the single login parameter; each service class passes it to
     * RequestContextUtils.getBankParameterValue to fill the userID query field of its URI.
     */
    public static final String USER_ID = "USER_ID";

    /**
     * Loads the localized bank name from one resource key, reused below for the bank name, version
     * name and description.
     */
    private String getBank_Name() {
        return ResManager.loadKDString("兵工财务有限责任公司", "NorincoMetaDataImpl_0", "ebg-aqap-banks-norinco");
    }


    @Override
    public void baseConfigInit() {
        // Fixed channel settings: HTTP transport, a timeout value of 3 and the GB18030 character
        // set.
        setExchangeProtocol("HTTP");

        setTimeOut(3);

        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        setBankName(getBank_Name());
        // Version ID and short name share the same literal.
        setBankVersionID("NORINCO");
        setBankShortName("NORINCO");

        setBankVersionName(getBank_Name());
        setDescription(getBank_Name());

        // No key names are declared for this bank, so an empty list is set.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Declares one login field stored under USER_ID; the remaining arguments go to the
        // framework as given.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(USER_ID, new MultiLangEnumBridge("企业代码", "NorincoMetaDataImpl_4", "ebg-aqap-banks-norinco"), "620600", false, false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Each class listed here is offered to the framework as a service for this bank;
        // CompanyPayImpl also names CompanyQueryPayImpl as its result query.
        return Lists.newArrayList(
                BalanceImpl.class,
                HisDetailImpl.class,
                TodayDetailImpl.class,
                CompanyPayImpl.class,
                CompanyQueryPayImpl.class
        );

    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is built on each call rather than kept in a field.
        return new BankBusinessConfig();
    }
}
