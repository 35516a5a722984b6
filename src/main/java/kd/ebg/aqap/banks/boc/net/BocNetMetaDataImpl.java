/*
 * Registers the BOC B2E version with the framework: HTTP transport in UTF-8, display names under
 * version ID BOC_NET, a proxy port for the cross-border detail fetch, eight login parameters and
 * the service classes. Login entries are built through the private config helper, which fixes the
 * resource bundle and empty default and takes a nullable flag. getPropertyConfig returns
 * BankBusinessConfig, whose version ID is also BOC_NET, so its per-account and common items belong
 * to this version.
 */
package kd.ebg.aqap.banks.boc.net;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.boc.net.service.balance.AggregateBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.AggregateHisBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.FixedBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.balance.TodayBatchBalanceImpl;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.CurAndFixedAdapter;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.notice2cur.CurAndFixedMakeNotify;
import kd.ebg.aqap.banks.boc.net.service.curandfixed.query.QueryCurAndFixedImpl;
import kd.ebg.aqap.banks.boc.net.service.payment.oversea.OverseaPayImpl;
import kd.ebg.aqap.banks.boc.net.service.payment.oversea.QueryOverseaPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * 中国银行网银 B2E 版元数据采集入口类：经中行 B2E 前置机（HTTP /B2EC/E2BServlet，b2e0001 签到取令牌），跨境汇款明细经金蝶代理程序
 */
public class BocNetMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        // The timeout value 3 is passed through as given; its unit is set by the template.
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中国银行", "BocNetMetaDataImpl_0", "ebg-aqap-banks-boc-net", new Object[0]));
        // Same ID as BankBusinessConfig.getBankVersionID returns, so change both together.
        setBankVersionID("BOC_NET");
        setBankShortName("BOC");
        setBankVersionName(ResManager.loadKDString("中国银行网银B2E版", "BocNetMetaDataImpl_1", "ebg-aqap-banks-boc-net", new Object[0]));
        setDescription(ResManager.loadKDString("中国银行", "BocNetMetaDataImpl_0", "ebg-aqap-banks-boc-net", new Object[0]));
        setKeyNames(Lists.<String>newArrayList());
    }

    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // Single proxy entry: an integer port capped at 65535, the highest TCP port number, with
        // an empty default. It passes true in the position that the config helper names nullable.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                new MultiLangEnumBridge("金蝶代理程序端口号", "BocNetMetaDataImpl_2", "ebg-aqap-banks-boc-net"),
                new MultiLangEnumBridge("查询跨境汇款明细所需，与银行前置机部署在同一台服务器上", "BocNetMetaDataImpl_3", "ebg-aqap-banks-boc-net"),
                "", false, true).set2Integer().set2MaxValueNum(65535));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // termid, custid, cusopr and oprpwd are mandatory, and the first three are read by key in
        // Packer.getHeader. grpidt, orgid and the two test dates may be left empty. The two
        // test-date entries share one description key and use date input.
        return Lists.newArrayList(
                config("termid", "终端号", "BocNetMetaDataImpl_4", "B2E前置机的终端号，银行提供", "BocNetMetaDataImpl_5", false),
                config("custid", "客户号", "BocNetMetaDataImpl_6", "企业在中国银行的客户号，银行提供", "BocNetMetaDataImpl_7", false),
                config("grpidt", "集团客户号", "BocNetMetaDataImpl_8", "定期、通知存款交易使用的客户号，银行提供", "BocNetMetaDataImpl_9", true),
                config("cusopr", "操作员", "BocNetMetaDataImpl_10", "签到使用的操作员号，银行提供", "BocNetMetaDataImpl_11", false),
                config("oprpwd", "操作员密码", "BocNetMetaDataImpl_12", "签到（b2e0001）使用的操作员密码", "BocNetMetaDataImpl_13", false).set2password(),
                config("orgid", "机构号", "BocNetMetaDataImpl_14", "跨境汇款的默认机构号", "BocNetMetaDataImpl_15", true),
                config("testServerDate", "银行测试系统日期", "BocNetMetaDataImpl_16", "测试服务器日期非当前日期时设置，正式环境留空", "BocNetMetaDataImpl_17", true)
                        .set2InputType(ConfigInputType.DATE.getInputType()),
                config("testQryServerDate", "银行测试系统查询日期", "BocNetMetaDataImpl_18", "测试服务器日期非当前日期时设置，正式环境留空", "BocNetMetaDataImpl_17", true)
                        .set2InputType(ConfigInputType.DATE.getInputType()));
    }

    private static BankLoginConfig config(String key, String name, String nameKey, String desc, String descKey, boolean nullable) {
        // Every entry gets this version's resource bundle, an empty default value and false in the
        // flag before nullable.
        return BankLoginConfigUtil.getMlBankLoginConfig(key, new MultiLangEnumBridge(name, nameKey, "ebg-aqap-banks-boc-net"),
                new MultiLangEnumBridge(desc, descKey, "ebg-aqap-banks-boc-net"), "", false, nullable);
    }

    /**
     * 定活查询只登记 QueryCurAndFixedImpl：它按业务再调用通知查询（QueryNotifyImpl）、指令状态查询（QueryBizStatus）和取消通知，
     * 那几个类由它直接创建；批量历史余额（HisBatchBalanceImpl）只为批量当日余额取上日余额，由 TodayBatchBalanceImpl 直接创建
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The four CurAndFixedImpl classes share a simple name in different packages, so each is
        // written fully qualified.
        return Lists.newArrayList(TodayBalanceImpl.class, TodayBatchBalanceImpl.class, AggregateBalanceImpl.class, AggregateHisBalanceImpl.class,
                FixedBalanceImpl.class, HisBalanceImpl.class,
                CurAndFixedAdapter.class,
                kd.ebg.aqap.banks.boc.net.service.curandfixed.cur2fixed.CurAndFixedImpl.class,
                kd.ebg.aqap.banks.boc.net.service.curandfixed.fixed2cur.CurAndFixedImpl.class,
                kd.ebg.aqap.banks.boc.net.service.curandfixed.cur2notice.CurAndFixedImpl.class,
                CurAndFixedMakeNotify.class,
                kd.ebg.aqap.banks.boc.net.service.curandfixed.notice2cur.CurAndFixedImpl.class,
                QueryCurAndFixedImpl.class,
                OverseaPayImpl.class, QueryOverseaPayImpl.class);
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
        // A new config object is returned on each call, but its items are static fields, so all
        // instances share them.
        return new BankBusinessConfig();
    }
}
