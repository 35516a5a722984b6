/*
 * Registers the BOC digital RMB version with the bank framework through the template methods the
 * framework calls. baseConfigInit sets HTTP, UTF-8 and the timeout, and metaDataInit sets names
 * and the version ID BOC_ECNY, which BankBusinessConfig also returns. getBankLoginBanksConfig
 * declares four login values, three of which Packer reads by key for every request header.
 * getBizImplClasses lists the service classes, and getPropertyConfig returns the version's
 * BankBusinessConfig.
 */
package kd.ebg.aqap.banks.boc.ecny;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.ecny.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.boc.ecny.service.detail.DetailImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyPayImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.etoe.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.boc.ecny.service.payment.recharge.IndividualPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 中国银行数字人民币版元数据采集入口类：经中行 B2E 前置机（HTTP /B2EC/E2BServlet，b2e0001 签到取令牌）
 */
public class BocEcnyMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        // The timeout value 3 is passed through as given; its unit is set by the template.
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中国银行", "BocEcnyMetaDataImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]));
        // Same ID as BankBusinessConfig.getBankVersionID returns, so change both together.
        setBankVersionID("BOC_ECNY");
        setBankShortName("BOC");
        setBankVersionName(ResManager.loadKDString("中国银行数字人民币版", "BocEcnyMetaDataImpl_1", "ebg-aqap-banks-boc-ecny", new Object[0]));
        // The description reuses the bank-name resource key, so both show the same text.
        setDescription(ResManager.loadKDString("中国银行", "BocEcnyMetaDataImpl_0", "ebg-aqap-banks-boc-ecny", new Object[0]));
        setKeyNames(Lists.<String>newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // termid, custid and cusopr are read back by these exact keys in Packer.getHeader, so
        // renaming one here breaks header building. Each entry has an empty default, and the
        // operator password is marked as a password field.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("termid", new MultiLangEnumBridge("终端号", "BocEcnyMetaDataImpl_2", "ebg-aqap-banks-boc-ecny"),
                        new MultiLangEnumBridge("B2E前置机的终端号，银行提供", "BocEcnyMetaDataImpl_3", "ebg-aqap-banks-boc-ecny"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("custid", new MultiLangEnumBridge("客户号", "BocEcnyMetaDataImpl_4", "ebg-aqap-banks-boc-ecny"),
                        new MultiLangEnumBridge("企业在中国银行的客户号，银行提供", "BocEcnyMetaDataImpl_5", "ebg-aqap-banks-boc-ecny"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("cusopr", new MultiLangEnumBridge("操作员", "BocEcnyMetaDataImpl_6", "ebg-aqap-banks-boc-ecny"),
                        new MultiLangEnumBridge("签到使用的操作员号，银行提供", "BocEcnyMetaDataImpl_7", "ebg-aqap-banks-boc-ecny"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("oprpwd", new MultiLangEnumBridge("操作员密码", "BocEcnyMetaDataImpl_8", "ebg-aqap-banks-boc-ecny"),
                        new MultiLangEnumBridge("签到（b2e0001）使用的操作员密码", "BocEcnyMetaDataImpl_9", "ebg-aqap-banks-boc-ecny"), "", false, false).set2password());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Six service implementations are registered for balance, detail, pretreatment and the
        // payment flows; each must implement IBankService per the return type.
        return Lists.newArrayList(TodayBalanceImpl.class, DetailImpl.class, PretreatmentImpl.class, CompanyPayImpl.class,
                IndividualPayImpl.class, CompanyQueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence creator is registered for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // No detail sequence creator is registered for this version either.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object is returned on each call, but its item is a static field, so all
        // instances share it.
        return new BankBusinessConfig();
    }
}
