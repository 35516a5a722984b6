/*
 * Describes the WZB_OPA bank version to the open-platform framework: its names and ID, the gateway
 * address field, the APPID login field, the key-file upload fields, its service classes, its
 * property config and its detail uniqueness rule. getBankLoginConfig merges the template's login
 * fields with this class's own key fields, replacing every template field typed PGP_CONFIG. The
 * public string constants are the keys of those login fields, so other classes can refer to the
 * same keys.
 */
package kd.ebg.aqap.banks.wzb.opa;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.wzb.opa.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.wzb.opa.services.detail.DetailImpl;
import kd.ebg.aqap.banks.wzb.opa.services.payment.single.PaymentImpl;
import kd.ebg.aqap.banks.wzb.opa.services.payment.single.QueryPaymentImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class WzbOpaMetaDataImpl extends OPAMetaDataTemplate {
    /**
     * These are the keys of the four upload fields built in getBankPGPConfig; each constant is
     * both the key and its own value.
     */
    public static final String public_key = "public_key";
    public static final String private_key = "private_key";
    public static final String appId = "appId";

    public static final String sm_key = "sm_key";
    public static final String sm_vi = "sm_vi";

    /**
     * The version ID here must equal WzbOpaBankBusinessConfig.getBankVersionID. The description
     * reuses the bank-name resource key, so both show the same text. The key-name list is set
     * empty.
     */
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("温州银行", "WzbOpaMetaDataImpl_0", "ebg-aqap-banks-wzb-opa"));
        this.setBankVersionID("WZB_OPA");
        this.setBankShortName("WZB");
        this.setBankVersionName(ResManager.loadKDString("温州银行开放平台版", "WzbOpaMetaDataImpl_1", "ebg-aqap-banks-wzb-opa"));
        this.setDescription(ResManager.loadKDString("温州银行", "WzbOpaMetaDataImpl_0", "ebg-aqap-banks-wzb-opa"));
        this.setKeyNames(Lists.newArrayList());

    }

    /**
     * Left empty, so this version adds no base configuration of its own.
     */
    @Override
    public void baseConfigInit() {

    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // The gateway address is the only front config field, keyed "ip". Its default is the
        // production gateway, while the test address varies and must be entered by hand.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip",
                        new MultiLangEnumBridge(
                                ResManager.loadKDString("服务网关地址", "WzbOpaMetaDataImpl_2", "ebg-aqap-banks-wzb-opa"),
                                "ICBCOpaMetaDataImpl_2", "ebg-aqap-banks-icbc-opa"),
                        new MultiLangEnumBridge("测试环境地址由银行提供，不固定； 生产环境地址为https://openapi.wzbank.cn/prdApiGW/",
                                "WzbOpaMetaDataImpl_20", "ebg-aqap-banks-wzb-opa"),
                        "https://openapi.wzbank.cn/prdApiGW/", false, false)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The APPID is the only bank login field, and it defaults to an empty string.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(appId,
                        new MultiLangEnumBridge("APPID", "", ""),
                        new MultiLangEnumBridge(ResManager.loadKDString("即应用ID，银行提供", "WzbOpaMetaDataImpl_3", "ebg-aqap-banks-wzb-opa"),
                                "ICBCOpaMetaDataImpl_5", "ebg-aqap-banks-icbc-opa"),
                        "", false, false)
        );
    }
    /**
     * Builds four upload fields: the SM2 public key for verifying signatures, the SM2 private key
     * for signing, the SM4 key and the SM4 vector. Their type is not set here; getBankLoginConfig
     * stamps it.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(public_key,
                        new MultiLangEnumBridge(ResManager.loadKDString("网关公钥", "WzbOpaMetaDataImpl_4", "ebg-aqap-banks-wzb-opa"), "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                        ResManager.loadKDString("验签SM2公钥", "WzbOpaMetaDataImpl_5", "ebg-aqap-banks-wzb-opa"), false, false, "upload"),
                BankLoginConfigUtil.getMlBankLoginConfig(private_key,
                        new MultiLangEnumBridge(ResManager.loadKDString("网关私钥", "WzbOpaMetaDataImpl_6", "ebg-aqap-banks-wzb-opa"), "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                        ResManager.loadKDString("签名SM2私钥", "WzbOpaMetaDataImpl_7", "ebg-aqap-banks-wzb-opa"), false, false, "upload"),
                BankLoginConfigUtil.getMlBankLoginConfig(sm_key,
                        new MultiLangEnumBridge(ResManager.loadKDString("SM4私钥", "WzbOpaMetaDataImpl_8", "ebg-aqap-banks-wzb-opa"), "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                        ResManager.loadKDString("SM4私钥", "WzbOpaMetaDataImpl_8", "ebg-aqap-banks-wzb-opa"), false, false, "upload"),
                BankLoginConfigUtil.getMlBankLoginConfig(sm_vi,
                        new MultiLangEnumBridge(ResManager.loadKDString("SM4向量", "WzbOpaMetaDataImpl_9", "ebg-aqap-banks-wzb-opa"), "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                        ResManager.loadKDString("SM4向量", "WzbOpaMetaDataImpl_9", "ebg-aqap-banks-wzb-opa"), false, false, "upload")
        );
    }

    /**
     * 动态加载 bank登录配置
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Template fields keep their order, and this class's key fields are appended after them.
        // Removing the template's PGP_CONFIG entries first keeps two sets of key fields from
        // appearing.
        List<BankLoginConfig> bankLoginConfigs = super.getBankLoginConfig();
        //过滤掉pgp config，重新实现
        bankLoginConfigs = bankLoginConfigs.stream()
                .filter(e -> !MetaDataConfigType.PGP_CONFIG.getName().equals(e.getType()))
                .collect(Collectors.toList());

        List<BankLoginConfig> bankLoginConfigList = getBankPGPConfig();
        // Sets the type on each entry in place; map returns the same object, so the list holds the
        // entries built by getBankPGPConfig.
        bankLoginConfigList = bankLoginConfigList.stream().map(e -> {
            e.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return e;
        }).collect(Collectors.toList());
        bankLoginConfigs.addAll(bankLoginConfigList);
        return bankLoginConfigs;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Single and batch payment share the class names PaymentImpl and QueryPaymentImpl. The
        // single ones are imported, so the batch ones must be fully qualified.
        return Lists.newArrayList(BalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QueryPaymentImpl.class,
                kd.ebg.aqap.banks.wzb.opa.services.payment.batch.PaymentImpl.class,
                kd.ebg.aqap.banks.wzb.opa.services.payment.batch.QueryPaymentImpl.class
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new instance on each call; the KD option it reads is static and shared across
        // instances.
        return new WzbOpaBankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the order accNo, transDate, transSeqno. Each field is compared as a
        // string, and the three together make up the detail uniqueness rule.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("transSeqno", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public boolean showInJdy() {
        return false;
    }
}
