package kd.ebg.aqap.banks.hsbl.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.hsbl.dc.service.HSBL_DC_BankSeqIdCreator;
import kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk.BulkQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single.SingleQueryPaymentImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.border.BorderQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach.AchQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check.CheckQueryPayImpl;
import kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp.PPQueryPayImpl;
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
 * 恒生银行：文件方式经金蝶前置机（simulator 报文），API 方式直连银行（HTTPS JSON，报文体 PGP 加密签名后 Base64）
 */
public class HsblMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Each value equals its name. These are the keys the API classes pass to
     * RequestContextUtils.getBankParameterValue, so renaming a value breaks those reads.
     */
    public static final String connectCustomerID = "connectCustomerID";
    public static final String netCustomerID = "netCustomerID";
    public static final String apiIP = "apiIP";
    public static final String apiPort = "apiPort";
    public static final String apiProtocol = "apiProtocol";
    public static final String balanceURI = "balanceURI";
    public static final String detailURI = "detailURI";
    public static final String singlePayURI = "singlePayURI";
    public static final String batchPayURI = "batchPayURI";
    public static final String queryPayURI = "queryPayURI";
    public static final String clientId = "clientId";
    public static final String clientSecret = "clientSecret";
    public static final String profileId = "profileId";
    public static final String institutionCode = "institutionCode";
    public static final String privateKeyPath = "privateKeyPath";
    public static final String publicKeyPath = "publicKeyPath";
    public static final String privateKeyPd = "privateKeyPd";

    @Override
    public void baseConfigInit() {
        // The API classes shown do not use this protocol. They choose HTTP, HTTPS or TCP from
        // apiProtocol and read their timeout from the "timeout" parameter.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("恒生银行", "HsblMetaDataImpl_0", "ebg-aqap-banks-hsbl-dc"));
        setBankVersionID("HSBL_DC");
        setBankShortName("HSBL");
        setBankVersionName(ResManager.loadKDString("恒生银行直联版", "HsblMetaDataImpl_1", "ebg-aqap-banks-hsbl-dc"));
        // The bank name is reused as the description and as the only key name, all from resource
        // key HsblMetaDataImpl_0.
        setDescription(ResManager.loadKDString("恒生银行", "HsblMetaDataImpl_0", "ebg-aqap-banks-hsbl-dc"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("恒生银行", "HsblMetaDataImpl_0", "ebg-aqap-banks-hsbl-dc")));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The last argument is passed as nullable: false for connectCustomerID, true for
        // netCustomerID.
        return Lists.newArrayList(
                config(connectCustomerID, "HSBC Connect客户号", "HsblMetaDataImpl_2", "付款文件的发起方标识，银行提供", "HsblMetaDataImpl_3", "", false),
                config(netCustomerID, "HSBCnet客户号", "HsblMetaDataImpl_4", "网银客户号，银行提供", "HsblMetaDataImpl_5", "", true));
    }

    /**
     * API 方式的连接与身份参数
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // apiPort defaults to 443 and is stored as an integer, since the connection code runs
        // Integer.parseInt on it. apiProtocol offers only https, http or tcp, default https,
        // matching the three branches of the API getConnection methods.
        return Lists.newArrayList(
                config(apiIP, "API地址", "HsblMetaDataImpl_6", "银行API服务的域名或IP", "HsblMetaDataImpl_7", "", true),
                config(apiPort, "API端口", "HsblMetaDataImpl_8", "银行API服务的端口", "HsblMetaDataImpl_9", "443", true).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig(apiProtocol, new MultiLangEnumBridge("API通讯协议", "HsblMetaDataImpl_10", "ebg-aqap-banks-hsbl-dc"),
                        new MultiLangEnumBridge("http、https或tcp", "HsblMetaDataImpl_11", "ebg-aqap-banks-hsbl-dc"),
                        Lists.newArrayList("https", "http", "tcp"), "https", false, true, false),
                config(balanceURI, "余额查询URI", "HsblMetaDataImpl_12", "余额接口路径", "HsblMetaDataImpl_13", "/accounts/balances", true),
                config(detailURI, "明细查询URI", "HsblMetaDataImpl_14", "明细接口路径", "HsblMetaDataImpl_15", "/accounts/transactions", true),
                config(singlePayURI, "单笔支付URI", "HsblMetaDataImpl_16", "单笔支付接口路径", "HsblMetaDataImpl_17", "/payments/single", true),
                config(batchPayURI, "批量支付URI", "HsblMetaDataImpl_18", "批量支付接口路径", "HsblMetaDataImpl_19", "/payments/bulk", true),
                config(queryPayURI, "支付结果查询URI", "HsblMetaDataImpl_20", "支付状态查询接口路径", "HsblMetaDataImpl_21", "/payments/status", true),
                config(clientId, "Client ID", "HsblMetaDataImpl_22", "API客户端标识，银行提供", "HsblMetaDataImpl_23", "", true),
                config(clientSecret, "Client Secret", "HsblMetaDataImpl_24", "API客户端密钥，银行提供", "HsblMetaDataImpl_25", "", true).set2password(),
                config(profileId, "Profile ID", "HsblMetaDataImpl_26", "API客户档案号，银行提供", "HsblMetaDataImpl_27", "", true),
                config(institutionCode, "机构代码", "HsblMetaDataImpl_28", "账户所属机构代码，银行提供", "HsblMetaDataImpl_29", "", true));
    }

    /**
     * API 报文的 PGP 密钥：客户私钥与其密码、银行公钥
     */
    @Override
    public List<BankLoginConfig> getPgpConfigSupplement() {
        // Both key files are uploads. The key password is masked the same way as clientSecret.
        return Lists.newArrayList(
                config(privateKeyPath, "客户PGP私钥", "HsblMetaDataImpl_30", "客户PGP私钥，API方式时上传", "HsblMetaDataImpl_31", "", true).set2InputType("upload"),
                config(publicKeyPath, "银行PGP公钥", "HsblMetaDataImpl_32", "银行PGP公钥，API方式时上传，银行提供", "HsblMetaDataImpl_33", "", true).set2InputType("upload"),
                config(privateKeyPd, "客户PGP私钥密码", "HsblMetaDataImpl_34", "客户PGP私钥的密码", "HsblMetaDataImpl_35", "", true).set2password());
    }

    /**
     * Builds a field with this module's resource bundle. The flag before nullable is false for
     * every field built here.
     */
    private static BankLoginConfig config(String key, String name, String nameKey, String desc, String descKey, String defaultValue, boolean nullable) {
        return BankLoginConfigUtil.getMlBankLoginConfig(key, new MultiLangEnumBridge(name, nameKey, "ebg-aqap-banks-hsbl-dc"),
                new MultiLangEnumBridge(desc, descKey, "ebg-aqap-banks-hsbl-dc"), defaultValue, false, nullable);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // File and API variants are both registered for balance, detail and payment. Each class's
        // match picks the requests it serves; for example, the API DetailImpl matches only when
        // the detail method is "API".
        return Lists.newArrayList(
                kd.ebg.aqap.banks.hsbl.dc.service.balance.BalanceImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.api.balance.BalanceImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.detail.DetailImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.api.detail.DetailImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.company.PaymentImpl.class, CompanyQueryPayImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.border.PaymentImpl.class, BorderQueryPayImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single.PaymentImpl.class, SingleQueryPaymentImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk.PaymentImpl.class, BulkQueryPayImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp.PaymentImpl.class, PPQueryPayImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach.PaymentImpl.class, AchQueryPayImpl.class,
                kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check.PaymentImpl.class, CheckQueryPayImpl.class,
                PretreatmentImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence ID creator is registered. Only detail sequence IDs use
        // HSBL_DC_BankSeqIdCreator.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(HSBL_DC_BankSeqIdCreator.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }
}
