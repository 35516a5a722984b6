/*
 * Describes one bank version to the framework: its display names and version ID, the gateway
 * address setting, the login fields, the signing key and certificate upload fields, the service
 * implementations, the property config, and the rules for keying and numbering transaction
 * details. getBankLoginConfig is where login fields are assembled. It drops any inherited
 * PGP_CONFIG fields and appends this class's signing fields, retyped as PGP_CONFIG. The public
 * string constants are the keys under which the fields declared here are identified.
 */
package kd.ebg.aqap.banks.icbc.opa;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.icbc.opa.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.icbc.opa.service.balance.HistoryBalanceImpl;
import kd.ebg.aqap.banks.icbc.opa.service.balancereconciliation.BalanceReconciliationImpl;
import kd.ebg.aqap.banks.icbc.opa.service.balancereconciliation.BalanceStatementImpl;
import kd.ebg.aqap.banks.icbc.opa.service.detail.DetailImpl;
import kd.ebg.aqap.banks.icbc.opa.service.financing.buy.BuyFinancingImpl;
import kd.ebg.aqap.banks.icbc.opa.service.financing.buy.QryBuyFinancingImpl;
import kd.ebg.aqap.banks.icbc.opa.service.financing.redeem.QryRedeemFinancingImpl;
import kd.ebg.aqap.banks.icbc.opa.service.financing.redeem.RedeemFinancingImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.company.PaymentImpl;
import kd.ebg.aqap.banks.icbc.opa.service.payment.company.QueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class ICBCOpaMetaDataImpl extends OPAMetaDataTemplate {
    /**
     * The string value of each constant, not the Java constant name, is the field key given to
     * BankLoginConfigUtil and ShowByFieldAndVal.
     */
    public static final String public_key = "public_key";
    public static final String private_key = "private_key";
    public static final String appId = "appId";
    public static final String cis = "cis";
    public static final String signType = "signType";
    public static final String ca_AccessNum = "ca_password";
    public static final String ca_pri_name = "ca_pri_name";
    public static final String ca_pub_name = "ca_pub_name";
    public static final String cer_name = "cer_name";
    public static final String signDate4Test = "signDate4Test";

    /**
     * Keys for the certificate pair that is shown when signType is SM.
     */
    public static final String ca_pri_sm_name = "ca_pri_sm_name";
    public static final String ca_pub_sm_name = "ca_pub_sm_name";


    @Override
    public void metaDataInit() {
        // Bank name and description load the same resource key, _0, so they display identical
        // localized text.
        setBankName(ResManager.loadKDString("中国工商银行", "ICBCOpaMetaDataImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
        // Must match BankBusinessConfig.getBankVersionID, which returns the same string.
        setBankVersionID("ICBC_OPA");
        setBankShortName("ICBC");
        setBankVersionName(ResManager.loadKDString("中国工商银行开放平台版", "ICBCOpaMetaDataImpl_1", "ebg-aqap-banks-icbc-opa", new Object[0]));
        setDescription(ResManager.loadKDString("中国工商银行", "ICBCOpaMetaDataImpl_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
        // Registers an empty key-name list.
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Sets no base configuration.
     */
    @Override
    public void baseConfigInit() {
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Declares a single front setting keyed "ip" that holds the gateway base address. The
        // production address is given both in the hint and as the default value.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("ip", new MultiLangEnumBridge("服务网关地址", "ICBCOpaMetaDataImpl_2", "ebg-aqap-banks-icbc-opa"),
                        new MultiLangEnumBridge("生产环境为https://gw.cloud.icbc.com.cn/api/", "ICBCOpaMetaDataImpl_18", "ebg-aqap-banks-icbc-opa"),
                        "https://gw.cloud.icbc.com.cn/api/", false, false)

        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Declares four login fields. Only the test-date field is built with a final true flag and
        // then passed through set2Date8. Its description says to leave it blank in production.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(appId, new MultiLangEnumBridge("APPID", "", ""),
                        new MultiLangEnumBridge("即应用ID，银行提供", "ICBCOpaMetaDataImpl_5", "ebg-aqap-banks-icbc-opa"),
                        "", false, false),

                BankLoginConfigUtil.getMlBankLoginConfig(cis, new MultiLangEnumBridge("集团CIS号", "ICBCOpaMetaDataImpl_6", "ebg-aqap-banks-icbc-opa"),
                        new MultiLangEnumBridge("银行提供", "ICBCOpaMetaDataImpl_7", "ebg-aqap-banks-icbc-opa"),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(cer_name, new MultiLangEnumBridge("银企互联证书名称", "ICBCOpaMetaDataImpl_8", "ebg-aqap-banks-icbc-opa"),
                        new MultiLangEnumBridge("银行提供", "ICBCOpaMetaDataImpl_7", "ebg-aqap-banks-icbc-opa"),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(signDate4Test, new MultiLangEnumBridge("银行测试系统日期", "ICBCOpaMetaDataImpl_9", "ebg-aqap-banks-icbc-opa"),
                        new MultiLangEnumBridge("银行测试服务器日期非当前系统日期时配置，正式环境留空。", "ICBCOpaMetaDataImpl_10", "ebg-aqap-banks-icbc-opa"),
                        "", false, true).set2Date8()
        );
    }

    /**
     * Builds the signing-material upload fields. The four certificate fields come from an overload
     * that takes no description, so they are created first and their descriptions are attached
     * with setMlDesc before they go into the list.
     */
    private List<BankLoginConfig> getBankPGPConfig() {
        BankLoginConfig caPri = BankLoginConfigUtil.getMlBankLoginConfig(ca_pri_name, new MultiLangEnumBridge("CA私钥证书", "ICBCOpaMetaDataImpl_11", "ebg-aqap-banks-icbc-opa"),
                "", false, false, "upload");
        caPri.setMlDesc(new MultiLangEnumBridge(".key格式", "ICBCOpaMetaDataImpl_12", "ebg-aqap-banks-icbc-opa"));
        BankLoginConfig caPub = BankLoginConfigUtil.getMlBankLoginConfig(ca_pub_name, new MultiLangEnumBridge("CA公钥证书", "ICBCOpaMetaDataImpl_13", "ebg-aqap-banks-icbc-opa"),
                "", false, false, "upload");
        caPub.setMlDesc(new MultiLangEnumBridge(".cer格式", "ICBCOpaMetaDataImpl_14", "ebg-aqap-banks-icbc-opa"));

        // The SM pair reuses the CA labels, keys _11 and _13. Its description asks instead for
        // .txt data extracted with the bank's tool.
        BankLoginConfig casmPri = BankLoginConfigUtil.getMlBankLoginConfig(ca_pri_sm_name, new MultiLangEnumBridge("CA私钥证书", "ICBCOpaMetaDataImpl_11", "ebg-aqap-banks-icbc-opa"),
                "", false, false, "upload");
        casmPri.setMlDesc(new MultiLangEnumBridge(".txt格式,使用银行提取工具提取后数据", "ICBCOpaMetaDataImpl_19", "ebg-aqap-banks-icbc-opa"));
        BankLoginConfig casmPub = BankLoginConfigUtil.getMlBankLoginConfig(ca_pub_sm_name, new MultiLangEnumBridge("CA公钥证书", "ICBCOpaMetaDataImpl_13", "ebg-aqap-banks-icbc-opa"),
                "", false, false, "upload");
        casmPub.setMlDesc(new MultiLangEnumBridge(".txt格式,使用银行提取工具提取后数据", "ICBCOpaMetaDataImpl_19", "ebg-aqap-banks-icbc-opa"));

        // signType stores one of RSA, RSA2, CA or SM, and defaults to CA. Each dependent field
        // uses set2ShowByFieldAndVal so it appears only for a matching signType. For example, CA
        // shows caPri and caPub, and SM shows casmPri and casmPub.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(public_key, new MultiLangEnumBridge("网关公钥", "ICBCOpaMetaDataImpl_15", "ebg-aqap-banks-icbc-opa"),
                        "", false, false, "upload"),
                BankLoginConfigUtil.getMlBankLoginConfig(signType, new MultiLangEnumBridge("签名算法", "ICBCOpaMetaDataImpl_16", "ebg-aqap-banks-icbc-opa"),
                        new MultiLangEnumBridge("", "", ""),
                        Arrays.asList(new MultiLangEnumBridge("RSA", "", ""), new MultiLangEnumBridge("RSA2", "", ""), new MultiLangEnumBridge("CA", "", ""), new MultiLangEnumBridge("CASM", "", "")),
                        Arrays.asList("RSA", "RSA2", "CA","SM"), "CA", false, false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(private_key, new MultiLangEnumBridge("应用私钥", "ICBCOpaMetaDataImpl_17", "ebg-aqap-banks-icbc-opa"),
                        "", false, false, "upload").set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "RSA'||'RSA2")),
                caPri.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "CA")),
                caPub.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "CA")),
                casmPri.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "SM")),
                casmPub.set2ShowByFieldAndVal(new ShowByFieldAndVal(signType, "SM"))
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Removes every inherited field typed PGP_CONFIG, so the signing fields below are the only
        // PGP_CONFIG entries in the result.
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        loginConfigs = loginConfigs.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType())).collect(Collectors.toList());
        // Stamps each signing field as PGP_CONFIG by changing the object inside map. This does not
        // affect other calls, because getBankPGPConfig creates fresh objects each time.
        List<BankLoginConfig> configs = getBankPGPConfig().stream().map(b -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());
        // The result lists the inherited non-PGP fields first, then the signing fields in the
        // order getBankPGPConfig built them.
        loginConfigs.addAll(configs);
        return loginConfigs;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Registers 14 service implementations. The salary PaymentImpl and QueryPayImpl share
        // simple names with the imported company classes, so they are written fully qualified.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QueryPayImpl.class,
                kd.ebg.aqap.banks.icbc.opa.service.payment.salary.PaymentImpl.class,
                kd.ebg.aqap.banks.icbc.opa.service.payment.salary.QueryPayImpl.class,
                BuyFinancingImpl.class,
                QryBuyFinancingImpl.class,
                QryRedeemFinancingImpl.class,
                RedeemFinancingImpl.class,
                PretreatmentImpl.class,
                HistoryBalanceImpl.class,
                BalanceStatementImpl.class,
                BalanceReconciliationImpl.class
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Returns a new BankBusinessConfig on every call.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the key order accNo, Date, Time, OnlySequence. Time is typed as a
        // timestamp and the other three as strings.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("Date", DetailUniqueTypeEnum.STRING.getType());
        result.put("Time", DetailUniqueTypeEnum.TIMESTAMP.getType());
        result.put("OnlySequence", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Holds one rule set under "default". Each detail-number field maps to a source field of
        // the same name, except serialNo, which maps to OnlySequence. HashMap keeps no key order.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppAccNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "Amount");
        ruleMap.put("cdFlag", "cdFlag");
        ruleMap.put("serialNo", "OnlySequence");
        result.put("default", ruleMap);
        return result;
    }
}
