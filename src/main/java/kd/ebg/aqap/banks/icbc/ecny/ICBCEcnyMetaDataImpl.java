/*
 * Describes the ICBC digital RMB bank version to the framework: its names and version ID, its
 * front-end gateway and concurrency settings, its login and signing-key settings, its service
 * implementation classes, its account property config and the fields that make a transaction
 * detail unique. getBankLoginConfig takes the parent's login configs, drops those of PGP config
 * type, then appends this class's key and signature items retagged as PGP config. The signType
 * setting decides which key uploads are shown: the application private key for RSA or RSA2, and
 * the CA certificate pair for CA.
 */
package kd.ebg.aqap.banks.icbc.ecny;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.ecny.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.icbc.ecny.service.detail.DetailImpl;
import kd.ebg.aqap.banks.icbc.ecny.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.icbc.ecny.service.payment.company.PaymentImpl;
import kd.ebg.aqap.banks.icbc.ecny.service.payment.company.QueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

/**
 * EBG集成方式元数据
 *
 */
public class ICBCEcnyMetaDataImpl extends OPAMetaDataTemplate {
    public static final String public_key = "public_key";//网关公钥
    public static final String private_key = "private_key";//应用私钥
    public static final String appId = "appId";//应用ID，银行提供
    public static final String cis = "cis";//CIS号
    public static final String signType = "signType";//签名算法
    /**
     * The field name differs from its key: settings are stored under "ca_password".
     */
    public static final String ca_AccessNum = "ca_password";//CA私钥密码
    public static final String ca_pri_name = "ca_pri_name";//CA私钥证书名字
    public static final String ca_pub_name = "ca_pub_name";//CA公钥证书名字
    public static final String cer_name = "cer_name";
    /**
     * Key of the login setting that holds the bank test server's date (yyyyMMdd); it is sent when
     * syncing payment status and left empty in production.
     */
    public static final String signDate4Test = "signDate4Test";

    @Override
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("中国工商银行", "ICBCEcnyMetaDataImpl_0", "ebg-aqap-banks-icbc-ecny"));

        // Matches the ID returned by BankBusinessConfig.getBankVersionID, which ties the account
        // property items to this version.
        this.setBankVersionID("ICBC_ECNY");

        this.setBankShortName("ICBC");

        this.setBankVersionName(ResManager.loadKDString("中国工商银行数字人民币版", "ICBCEcnyMetaDataImpl_1", "ebg-aqap-banks-icbc-ecny"));

        // The description reuses the same resource key and text as the bank name.
        this.setDescription(ResManager.loadKDString("中国工商银行", "ICBCEcnyMetaDataImpl_0", "ebg-aqap-banks-icbc-ecny"));

        this.setKeyNames(Lists.newArrayList(
                ResManager.loadKDString("工商银行", "ICBCEcnyMetaDataImpl_2", "ebg-aqap-banks-icbc-ecny"),
                ResManager.loadKDString("工行", "ICBCEcnyMetaDataImpl_3", "ebg-aqap-banks-icbc-ecny"),
                ResManager.loadKDString("中国工商银行", "ICBCEcnyMetaDataImpl_0", "ebg-aqap-banks-icbc-ecny")
        ));
    }

    @Override
    public void baseConfigInit() {
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Two front-end settings: the service gateway address, with a default production address,
        // and leaseNum, the concurrency lock count. leaseNum defaults to "1" and is stored as an
        // integer through set2Integer. Its description says it must not exceed the bank's
        // supported thread maximum and takes effect after a restart.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip", new MultiLangEnumBridge("服务网关地址","ICBCEcnyMetaDataImpl_4","ebg-aqap-banks-icbc-ecny"),
                        new MultiLangEnumBridge("生产环境为https://gw.cloud.icbc.com.cn/api/","ICBCEcnyMetaDataImpl_17","ebg-aqap-banks-icbc-ecny"),
                        "https://gw.cloud.icbc.com.cn/api/", false, false),
                BankLoginConfigUtil.getBankLoginConfig("leaseNum", ResManager.loadKDString("并发锁数量", "ICBCEcnyMetaDataImpl_5", "ebg-aqap-banks-icbc-ecny"),
                        ResManager.loadKDString("默认1，连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，设置不能超出最大数，重启服务生效。", "ICBCEcnyMetaDataImpl_6", "ebg-aqap-banks-icbc-ecny"),
                        "1", false, false).set2Integer()
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Two login settings: the bank-issued APPID, and the optional test-system date used when
        // syncing payment status.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(appId, new MultiLangEnumBridge("APPID","",""), new MultiLangEnumBridge("即应用ID，银行提供","ICBCEcnyMetaDataImpl_7","ebg-aqap-banks-icbc-ecny"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(signDate4Test, new MultiLangEnumBridge("银行测试系统日期","ICBCEcnyMetaDataImpl_8","ebg-aqap-banks-icbc-ecny"), new MultiLangEnumBridge("银行测试服务器日期非当前系统日期，同步付款状态时发送的日期,格式为yyyyMMdd，正式环境留空。","ICBCEcnyMetaDataImpl_9","ebg-aqap-banks-icbc-ecny"), "", false, true)
        );
    }

    /**
     * caPri and caPub are built first so their format hints (.key and .cer) can be set before they
     * enter the list. Types are not set here; getBankLoginConfig tags every item as PGP config.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        BankLoginConfig caPri = BankLoginConfigUtil.getMlBankLoginConfig(ca_pri_name, new MultiLangEnumBridge("CA私钥证书","ICBCEcnyMetaDataImpl_10","ebg-aqap-banks-icbc-ecny"), "", false, false, "upload");
        caPri.setDesc(ResManager.loadKDString(".key格式","ICBCEcnyMetaDataImpl_11","ebg-aqap-banks-icbc-ecny"));
        BankLoginConfig caPub = BankLoginConfigUtil.getMlBankLoginConfig(ca_pub_name, new MultiLangEnumBridge("CA公钥证书","ICBCEcnyMetaDataImpl_12","ebg-aqap-banks-icbc-ecny"), "", false, false, "upload");
        caPub.setDesc(ResManager.loadKDString(".cer格式","ICBCEcnyMetaDataImpl_13","ebg-aqap-banks-icbc-ecny"));
        // signType is a dropdown with RSA, RSA2 and CA and defaults to "CA". The private_key
        // upload shows only when signType is not CA ("!CA"), and the two CA certificates show only
        // when it is CA.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(public_key, new MultiLangEnumBridge("网关公钥","ICBCEcnyMetaDataImpl_14","ebg-aqap-banks-icbc-ecny"), "", false, false, "upload"),
                BankLoginConfigUtil.getMlBankLoginConfig(signType, new MultiLangEnumBridge("签名算法","ICBCEcnyMetaDataImpl_15","ebg-aqap-banks-icbc-ecny"),
                        new MultiLangEnumBridge("","",""),
                        Arrays.asList(new MultiLangEnumBridge("RSA","",""),new MultiLangEnumBridge("RSA2","",""),new MultiLangEnumBridge("CA","","")),
                        Arrays.asList("RSA","RSA2","CA"), "CA", false, false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(private_key, new MultiLangEnumBridge("应用私钥","ICBCEcnyMetaDataImpl_16","ebg-aqap-banks-icbc-ecny"), "", false, false, "upload").set2ShowByFieldAndVal(new ShowByFieldAndVal(signType,"!CA")),
                caPri.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType,"CA")), caPub.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType,"CA"))
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        // Removes the parent's PGP config entries so that only the key items from getBankPGPConfig
        // appear in that group and none are duplicated.
        loginConfigs = loginConfigs.stream().filter(l -> {
            return !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType());
        }).collect(Collectors.toList());
        // Each item is tagged PGP config in place before the items are appended after the
        // remaining login configs.
        List<BankLoginConfig> configs = getBankPGPConfig().stream().map(b -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());
        loginConfigs.addAll(configs);
        return loginConfigs;

    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Nine services: balance, detail, pretreatment, and three payment kinds (company direct,
        // etoe online banking, salary), each paired with its status query. The imported
        // PaymentImpl and QueryPayImpl are the company ones, so the etoe and salary classes with
        // the same names are written fully qualified.
        return Lists.newArrayList(
                BalanceImpl.class,//余额查询
                DetailImpl.class,//交易明细
                PaymentImpl.class,//直联付款
                QueryPayImpl.class,//直联付款状态查询
                kd.ebg.aqap.banks.icbc.ecny.service.payment.etoe.PaymentImpl.class,//网银付款
                kd.ebg.aqap.banks.icbc.ecny.service.payment.etoe.QueryPayImpl.class,//网银付款状态查询
                kd.ebg.aqap.banks.icbc.ecny.service.payment.salary.PaymentImpl.class,//代发工资
                kd.ebg.aqap.banks.icbc.ecny.service.payment.salary.QueryPayImpl.class,//代发工资状态查询
                PretreatmentImpl.class);
    }

    /**
     * 银行账号的属性配置项
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig each call, carrying the two per-account agent archive items.
        return new BankBusinessConfig();
    }

    @Override
    //用于交易明细的唯一性的判断条件
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the key fields come out as accNo, Date, Time,
        // relReqId, orderId. Time is compared as a timestamp and the others as strings.
        Map<String, String> result = new LinkedHashMap<>(16);

        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("Date", DetailUniqueTypeEnum.STRING.getType());
        result.put("Time", DetailUniqueTypeEnum.TIMESTAMP.getType());
        result.put("relReqId", DetailUniqueTypeEnum.STRING.getType());
        result.put("orderId", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public boolean showInJdy() {
        return false;
    }
}
