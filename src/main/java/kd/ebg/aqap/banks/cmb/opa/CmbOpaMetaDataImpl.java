/*
 * Describes one bank connection variant to the platform's OPA metadata template. metaDataInit sets
 * the bank's identity and a concurrency count, and getBankFrontConfig builds the connection
 * fields, whose host, port and protocol defaults depend on the ebg.server.env system property.
 * getBankLoginConfig swaps any inherited PGP entries for this class's algorithm and key-upload
 * fields. The remaining overrides list the service classes to register, return BankBusinessConfig
 * as the property config, expose detail and balance function items and name the fields used for
 * detail numbering and uniqueness. The methods do not call each other except getBankLoginConfig →
 * getBankPGPConfig, and they meet through shared key strings such as CLOUD_TYPE.
 */
package kd.ebg.aqap.banks.cmb.opa;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.area.CMBStore;
import kd.ebg.aqap.banks.cmb.opa.service.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.cmb.opa.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation.BalanceReconciliationImpl;
import kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation.BalanceStatementImpl;
import kd.ebg.aqap.banks.cmb.opa.service.balancereconciliation.QueryBalanceReconciliationImpl;
import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.CurAndFixedAdapter;
import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.cur2fixed.CurAndFixedImpl;
import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur.WithDrawNotiiImpl;
import kd.ebg.aqap.banks.cmb.opa.service.curandfixed.query.QueryCurAndFixedBizImpl;
import kd.ebg.aqap.banks.cmb.opa.service.detail.DetailImpl;
import kd.ebg.aqap.banks.cmb.opa.service.financing.QueryFinancingImpl;
import kd.ebg.aqap.banks.cmb.opa.service.financing.buy.BuyFinancingImpl;
import kd.ebg.aqap.banks.cmb.opa.service.financing.query.QueryFinancingDetailImpl;
import kd.ebg.aqap.banks.cmb.opa.service.financing.redeem.RedeemFinancingImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentQueryImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentQueryImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentQueryImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherSinglePaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentQueryImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.template.OPAMetaDataTemplate;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyFunItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.framework.meta.MetaDataConfigType;
import kd.ebg.egf.common.model.bank.ShowByFieldAndVal;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 招商银行
 * CmbOpaMetaDataImpl
 *
 */
public class CmbOpaMetaDataImpl extends OPAMetaDataTemplate {

    public static final String USER_ID = "userID";
    public static final String AUTH_NO = "authNo";
    public static final String signDate4Test = "signDate4Test";
    public static final String simplifyRspCode4Cpic = "simplifyRspCode4Cpic";

    /***********PGP配置 开始****************/
    public static final String signType = "sign_type";
    /**
     * The two allowed values of the sign_type option; SM is also the default that getBankPGPConfig
     * gives that field.
     */
    public static final String SIGN_TYPE_SM = "SM";
    public static final String SIGN_TYPE_AES = "AES";
    /**
     * Keys of the two upload fields built in getBankPGPConfig; which key file belongs in each
     * depends on the chosen sign_type, as their descriptions state.
     */
    public static final String aesKey = "aes_key";
    public static final String rsaKey = "rsa_key";
    /***********PGP配置 结束****************/

    public static final String BUSMOD4Allocation = "BUSMOD4Allocation";

    public static final String BUSMOD4Agent = "BUSMOD4Agent";

    public static final String BUSMOD4Salary = "BUSMOD4Salary";

    public static final String BUSMOD4INCOME = "BUSMOD4INCOME";

    public static final String BUSMOD4AgentPay = "BUSMOD4AgentPay";

    /**
     * Key of the single user-level field returned by getBankLoginBanksConfig.
     */
    public static final String LGNNAM = "lgnnam";

    /**
     * 银行及设定银行相关信息（版本编码*、版本名称*、银行名字）
     */
    @Override
    public void metaDataInit() {
        // Name and description load the same resource key, CmbOpaMetaDataImpl_0, so both show the
        // same localized text.
        setBankName(ResManager.loadKDString("招商银行", "CmbOpaMetaDataImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]));
        setBankVersionID("CMB_OPA");
        setBankShortName("CMB");
        setBankVersionName(ResManager.loadKDString("招商银行开放平台版", "CmbOpaMetaDataImpl_1", "ebg-aqap-banks-cmb-opa", new Object[0]));
        setDescription(ResManager.loadKDString("招商银行", "CmbOpaMetaDataImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]));
        setKeyNames(Lists.newArrayList());
        // Concurrency comes from the JVM property CMB_OPA_concurrentCount, e.g.
        // -DCMB_OPA_concurrentCount=5 gives 5; when it is unset or empty the count stays 0.
        String concurrentCountKey = "CMB_OPA_concurrentCount";
        int concurrentCount = 0;
        try {
            String concurrentCountValue = System.getProperty(concurrentCountKey);
            if (!StringUtils.isEmpty(concurrentCountValue)) {
                // A non-numeric value such as "abc" throws NumberFormatException here, which the
                // catch below swallows, leaving concurrentCount at 0 instead of failing
                // initialization.
                concurrentCount = Integer.parseInt(concurrentCountValue);
            }
        } catch (Exception e) {
            //do nothing
        }
        // Called outside the try, so a count (parsed or 0) is always set.
        setConcurrentCount(concurrentCount);
    }

    /**
     * 基础参数
     */
    @Override
    public void baseConfigInit() {
    }

    /**
     * 前置机和云直连配置
     */
    @Override
    public List<BankLoginConfig> getBankFrontConfig() {

        // Defaults for host, port and protocol, chosen below; they only prefill the fields built
        // later in this method.
        String IpConfigValue;
        String portConfigValue;
        String exchangeProtocol;
        //招行根据这个进行区分生产环境和测试环境
        if ("prod".equals(System.getProperty(
                "ebg.server.env"))) {
            //生产环境
            IpConfigValue = "cdc.cmbchina.com";
            portConfigValue = "443";
            exchangeProtocol = "HTTPS";
        } else {
            //测试环境
            IpConfigValue = "cdctest.cmburl.cn";
            portConfigValue = "80";
            exchangeProtocol = "HTTP";
        }
        // Gateway address field prefilled with the environment default; the two descriptions cover
        // direct cloud mode (bank gateway host) and front-machine mode (the front server's IP).
        BankLoginConfig ipBankLoginConfig = BankLoginConfigUtil.getMlBankLoginConfig("ip",
                new MultiLangEnumBridge("服务网关地址",
                        "CmbOpaMetaDataImpl_4",
                        "ebg-aqap-banks-cmb-opa"),
                null, IpConfigValue, false, false);

        ipBankLoginConfig.setMlDescs(Arrays.asList(new MultiLangEnumBridge("标准模式云直连/SAAS模式云直连：生产环境为cdc.cmbchina.com，测试环境为cdctest.cmburl.cn；",
                        "CmbOpaMetaDataImpl_5", "ebg-aqap-banks-cmb-opa"),
                new MultiLangEnumBridge("有前置机模式云直连：安装前置机的服务器IP地址；",
                        "CmbOpaMetaDataImpl_51", "ebg-aqap-banks-cmb-opa")));

        // Port field restricted to integer input in the range 0 to 65535, prefilled with 443 or 80
        // depending on the environment.
        BankLoginConfig portBankLoginConfig = BankLoginConfigUtil.getMlBankLoginConfig("exchangePort",
                new MultiLangEnumBridge("端口号",
                        "CmbOpaMetaDataImpl_6",
                        "ebg-aqap-banks-cmb-opa"),
                null, portConfigValue, false, false)
                .set2InputType(ConfigInputType.INTEGER.getInputType())
                .set2MinValueNum(0).set2MaxValueNum(65535);

        portBankLoginConfig.setMlDescs(Arrays.asList(new MultiLangEnumBridge("标准模式云直连/SAAS模式云直连：生产环境为443，测试环境为80；",
                        "CmbOpaMetaDataImpl_7", "ebg-aqap-banks-cmb-opa"),
                new MultiLangEnumBridge("有前置机模式云直连：前置机开放的服务端口号；",
                        "CmbOpaMetaDataImpl_71", "ebg-aqap-banks-cmb-opa")));

        // CLOUD_TYPE offers the three BankBusinessConfig mode keys with an empty default; its key
        // string is the field that getBankPGPConfig tests to show or hide the key fields, so
        // renaming it here requires the same change there. Timeout is an integer in minutes,
        // default 3, minimum 0, and charset is fixed read-only at UTF-8.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("CLOUD_TYPE",
                        new MultiLangEnumBridge("招商云直联模式",
                                "CmbOpaMetaDataImpl_2",
                                "ebg-aqap-banks-cmb-opa"),
                        new MultiLangEnumBridge("以客户在银行开通的模式为准，标准模式云直联仅支持无前置机版本，如需切换模式，请到[银行参数配置]->[基础参数]->[招商云直联模式]修改",
                                "CmbOpaMetaDataImpl_3", "ebg-aqap-banks-cmb-opa"),
                        Arrays.asList(
                                BankBusinessConfig.CLOUD_TYPE_KEY_S,
                                BankBusinessConfig.CLOUD_TYPE_KEY_N,
                                BankBusinessConfig.CLOUD_TYPE_KEY_Y
                        ), "", true, true, false),
                ipBankLoginConfig,

                portBankLoginConfig,

                BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri",
                        new MultiLangEnumBridge("URI路径",
                                "CmbOpaMetaDataImpl_8",
                                "ebg-aqap-banks-cmb-opa"),
                        new MultiLangEnumBridge("固定为/cdcserver/api/v2",
                                "CmbOpaMetaDataImpl_9",
                                "ebg-aqap-banks-cmb-opa"),
                        "/cdcserver/api/v2", false, true).
                        set2MaxLength(500),

                BankLoginConfigUtil.getMlBankLoginConfig("exchangeProtocol",
                        new MultiLangEnumBridge("通讯协议",
                                "CmbOpaMetaDataImpl_10",
                                "ebg-aqap-banks-cmb-opa"),
                        new MultiLangEnumBridge("生产环境选择HTTPS，测试环境选择HTTP",
                                "CmbOpaMetaDataImpl_11",
                                "ebg-aqap-banks-cmb-opa"),
                        Arrays.asList(new MultiLangEnumBridge("HTTPS", "", ""),
                                new MultiLangEnumBridge("HTTP", "", "")),
                        exchangeProtocol, false, false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout",
                        new MultiLangEnumBridge("超时设置(单位：分钟)",
                                "CmbOpaMetaDataImpl_12",
                                "ebg-aqap-banks-cmb-opa"),
                        "3").set2InputType(ConfigInputType.INTEGER.getInputType())
                        .set2MinValueNum(0),

                BankLoginConfigUtil.getMlBankLoginConfig("charset",
                        new MultiLangEnumBridge("字符集",
                                "CmbOpaMetaDataImpl_13",
                                "ebg-aqap-banks-cmb-opa"),
                        "UTF-8")
                        .set2ReadOnly()
        );
    }

    /**
     * 用户配置
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Only one user-level setting, the login name (described as a UID that usually starts with
        // N), with an empty default.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(LGNNAM,
                        new MultiLangEnumBridge("用户名",
                                "CmbOpaMetaDataImpl_16",
                                "ebg-aqap-banks-cmb-opa"),
                        new MultiLangEnumBridge("UID,一般为N开头",
                                "CmbOpaMetaDataImpl_17",
                                "ebg-aqap-banks-cmb-opa"), "", false, false));

    }

    /**
     * pgp 放到用户
     */
    @Override
    public List<BankLoginConfig> getBankLoginConfig() {
        // Starts from the template's list and drops every entry typed PGP_CONFIG, so inherited PGP
        // fields cannot appear alongside this class's own.
        List<BankLoginConfig> loginConfigs = super.getBankLoginConfig();
        loginConfigs = loginConfigs.stream().filter(l -> !MetaDataConfigType.PGP_CONFIG.getName().equals(l.getType()))
                .collect(Collectors.toList());
        List<BankLoginConfig> configs = this.getBankPGPConfig();
        // Each of the three fields from getBankPGPConfig is tagged PGP_CONFIG by mutating it in
        // place before being appended, so in the result they come after all retained inherited
        // entries.
        configs = configs.stream().map(b -> {
            b.setType(MetaDataConfigType.PGP_CONFIG.getName());
            return b;
        }).collect(Collectors.toList());
        loginConfigs.addAll(configs);
        return loginConfigs;
    }

    private List<BankLoginConfig> getBankPGPConfig() {

        // One ShowByFieldAndVal instance is attached to all three fields, so the algorithm and
        // both key uploads are shown or hidden together based on CLOUD_TYPE, compared against the
        // Y mode key prefixed with "!".
        ShowByFieldAndVal showByFieldAndVal = new ShowByFieldAndVal("CLOUD_TYPE", "!" + BankBusinessConfig.CLOUD_TYPE_KEY_Y);
        // Display labels and stored values are parallel lists: "国密(SM)" stores SM and "AES" stores
        // AES; SM is preselected.
        BankLoginConfig signTypeConfig =
                BankLoginConfigUtil.getMlBankLoginConfig(signType,
                        new MultiLangEnumBridge("加解密算法",
                                "CmbOpaMetaDataImpl_18", "ebg-aqap-banks-cmb-opa"),
                        new MultiLangEnumBridge("存量客户可继续使用AES，新客户使用国密。如不清楚当前属于哪种算法，可咨询银行方。",
                                "CmbOpaMetaDataImpl_19", "ebg-aqap-banks-cmb-opa"),
                        Arrays.asList(new MultiLangEnumBridge("国密(SM)", "CmbOpaMetaDataImpl_20",
                                "ebg-aqap-banks-cmb-opa"), new MultiLangEnumBridge("AES", "", "")),
                        Arrays.asList(SIGN_TYPE_SM, SIGN_TYPE_AES), SIGN_TYPE_SM, false, false, false
                );
        signTypeConfig.setShowByFieldAndVal(showByFieldAndVal);

        // Upload field for the symmetric key used to encrypt and decrypt messages: an SM4 key when
        // sign_type is SM, an AES key when it is AES.
        BankLoginConfig aes = BankLoginConfigUtil.getMlBankLoginConfig(aesKey,
                new MultiLangEnumBridge("用户对称密钥", "CmbOpaMetaDataImpl_21",
                        "ebg-aqap-banks-cmb-opa"),
                "", false, false, "upload"
        );

        aes.setMlDesc(new MultiLangEnumBridge("加解密算法如果为国密(SM)，请上传SM4密钥；如果为AES，请上传AES密钥。客户自己保存，用户报文加密、解密使用，请妥善保管，防止泄露。",
                "CmbOpaMetaDataImpl_29", "ebg-aqap-banks-cmb-opa"));

        aes.setShowByFieldAndVal(showByFieldAndVal);

        // Upload field for the private key used for signing and verification: an SM private key
        // under SM, an RSA private key under AES.
        BankLoginConfig rsa = BankLoginConfigUtil.getMlBankLoginConfig(rsaKey,
                new MultiLangEnumBridge("用户私钥", "CmbOpaMetaDataImpl_23",
                        "ebg-aqap-banks-cmb-opa"),
                "", false, false, "upload"
        );

        rsa.setMlDesc(new MultiLangEnumBridge("加解密算法如果为国密(SM)，请上传SM私钥；如果为AES，请上传RSA私钥。客户自己保存，用户报文签名、验签时使用，请妥善保管，防止泄露。",
                "CmbOpaMetaDataImpl_30", "ebg-aqap-banks-cmb-opa"));

        rsa.setShowByFieldAndVal(showByFieldAndVal);

        return Lists.newArrayList(signTypeConfig, aes, rsa);
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Service classes handed to the template, grouped as balance and detail, payment and
        // payment query, store, current/fixed deposit conversions, financing, and balance
        // reconciliation. Three different classes share the simple name CurAndFixedImpl, so only
        // the cur2fixed one is imported and the fixed2cur, fixed2notice and notice2cur variants
        // are written fully qualified.
        return Lists.newArrayList(
                        TodayBalanceImpl.class,
                        HisBalanceImpl.class,
                        DetailImpl.class,
                        PaymentImpl.class,
                        PaymentQueryImpl.class,
                        CompanyPaymentImpl.class,
                        CompanyPaymentQueryImpl.class,

                        OtherPaymentImpl.class,
                        OtherSinglePaymentImpl.class,
                        OtherPaymentQueryImpl.class,

                        SalaryPaymentImpl.class,
                        SalaryPaymentQueryImpl.class,
                        PretreatmentImpl.class,
                        CMBStore.class,

                        CurAndFixedImpl.class,

                        kd.ebg.aqap.banks.cmb.opa.service.curandfixed.fixed2cur.CurAndFixedImpl.class,
                        kd.ebg.aqap.banks.cmb.opa.service.curandfixed.fixed2notice.CurAndFixedImpl.class,
                        kd.ebg.aqap.banks.cmb.opa.service.curandfixed.notice2cur.CurAndFixedImpl.class,
                        WithDrawNotiiImpl.class,
                        QueryCurAndFixedBizImpl.class,
                        CurAndFixedAdapter.class,

                        BuyFinancingImpl.class,
                        RedeemFinancingImpl.class,
                        QueryFinancingImpl.class,
                        QueryFinancingDetailImpl.class,

                        BalanceStatementImpl.class,
                        BalanceReconciliationImpl.class,
                        QueryBalanceReconciliationImpl.class
                );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No bank-specific batch sequence-ID creator is supplied; the list is empty.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Likewise no detail sequence-ID creator; an empty list is returned.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {

        // A new BankBusinessConfig is created on each call.
        return new BankBusinessConfig();
    }

    @Override
    public List<BankPropertyFunItem> getBankPropertyFunItems() {
        // Two function items keyed by the enum names DETAIL and BALANCE, each paired with the bank
        // function code it covers: DCTRSINF for transaction details (history and same-day) and
        // NTQACINF for real-time balance.
        return Lists.newArrayList(BankPropertyFunItem.builder().key(BizName.DETAIL.name())
                        .name(ResManager.loadKDString("查询交易明细", "CmbOpaMetaDataImpl_25",
                                "ebg-aqap-banks-cmb-opa", new Object[0]))
                        .desc(ResManager.loadKDString("交易明细相关的接口，包括历史明细，当日明细", "CmbOpaMetaDataImpl_26",
                                "ebg-aqap-banks-cmb-opa", new Object[0]))
                        .funStr("DCTRSINF").build(),
                BankPropertyFunItem.builder().key(BizName.BALANCE.name())
                        .name(ResManager.loadKDString("查询余额", "CmbOpaMetaDataImpl_27",
                                "ebg-aqap-banks-cmb-opa", new Object[0]))
                        .desc(ResManager.loadKDString("实时余额接口", "CmbOpaMetaDataImpl_28",
                                "ebg-aqap-banks-cmb-opa", new Object[0]))
                        .funStr("NTQACINF").build()
        );
    }


    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Single rule set stored under "default": it maps rule field names to detail fields.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> ruleMap = Maps.newHashMapWithExpectedSize(16);
        String key = "default";

        // accNo, oppAccNo, transDate, Amount and cdFlag map to themselves, while serialNo is taken
        // from the bank's refnbr field.
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppAccNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "Amount");
        ruleMap.put("cdFlag", "cdFlag");
        ruleMap.put("serialNo", "refnbr");

        result.put(key, ruleMap);

        return result;
    }
    

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps insertion order, so the rule fields are always returned as accNo,
        // etydat, refnbr, each typed as STRING.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("etydat", DetailUniqueTypeEnum.STRING.getType());
        result.put("refnbr", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
