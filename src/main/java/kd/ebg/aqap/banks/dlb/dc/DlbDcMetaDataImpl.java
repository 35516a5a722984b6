/*
 * Registers this bank channel with the framework by overriding template hooks. The hooks set the
 * transport basics (TCP, timeout, GBK charset) and the bank's identity names, and build three
 * groups of login and connection fields: basic extras, login credentials and front-proxy settings.
 * They also list the service implementation classes and return the property configuration. The
 * last two hooks give the field mapping and the ordered uniqueness rule for transaction details.
 * The public string constants are the keys under which the login fields are built here, so other
 * classes can read the entered values with the same keys.
 */
package kd.ebg.aqap.banks.dlb.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.dlb.dc.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.dlb.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.company.CompanyQueryPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.individual.IndividualQueryPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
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
 * Each list-returning override builds a new list on every call, so a caller that changes the
 * returned list does not affect later calls.
 */
public class DlbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * 前置机用户名，连接前置机用
     */
    public static final String FRONT_USERNAME = "userName";
    /**
     * 前置机用户密码
     */
    public static final String FRONT_CIPHER = "cipher";

    /**
     * Key of the core customer-number field that getBankLoginBanksConfig builds.
     */
    public static final String CORP_NO = "corpNo";
    /**
     * 现金管理客户号
     */
    public static final String CMS_CORP_NO = "cmsCorpNo";
    /**
     *文件端口号
     */
    public static final String FILE_PORT = "filePort";
    /**
     * 获取文件流读取过程中等待时间间隔（单位：毫秒）
     */
    public static final String WAITING_FOR_DATA = "waiting";

    /**
     * Sets the bank link to TCP with a timeout value of 3, and encodes messages in GBK.
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    /**
     * DLB_DC is the version ID that identifies this channel. The bank name and the description
     * load the same resource key, DlbDcMetaDataImpl_0, so they always show the same localized
     * text.
     */
    @Override
    public void metaDataInit() {
        //银行名称
        setBankName(ResManager.loadKDString("大连银行", "DlbDcMetaDataImpl_0","ebg-aqap-banks-dlb-dc"));
        //银行版本ID
        setBankVersionID("DLB_DC");
        //银行简称
        setBankShortName("DLB");
        //银行版本名称
        setBankVersionName(ResManager.loadKDString("大连银行直联版", "DlbDcMetaDataImpl_1","ebg-aqap-banks-dlb-dc"));
        //银行描述
        setDescription(ResManager.loadKDString("大连银行", "DlbDcMetaDataImpl_0","ebg-aqap-banks-dlb-dc"));

        // Passes an empty list, so this channel declares no key names.
        setKeyNames(Lists.<String>newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // Builds two integer fields. The file port defaults to 20010. The wait interval defaults
        // to 500 milliseconds and is capped at 65535, so the longest configurable pause between
        // file-stream reads is about 65 seconds.
        List<BankLoginConfig> result = Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(FILE_PORT,
                        new MultiLangEnumBridge("文件端口号", "DlbDcMetaDataImpl_2","ebg-aqap-banks-dlb-dc"),
                        new MultiLangEnumBridge("前置机服务器文件端口号", "DlbDcMetaDataImpl_3","ebg-aqap-banks-dlb-dc")
                        , "20010", false, false).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig(WAITING_FOR_DATA,
                        new MultiLangEnumBridge("获取文件流读取过程中等待时间间隔(单位：毫秒)", "DlbDcMetaDataImpl_4","ebg-aqap-banks-dlb-dc"),
                        new MultiLangEnumBridge("银企等待银行或银行前置机生成文件响应的时间间隔，用于文件生成时间不固定时保障银企可以正确获取文件信息", "DlbDcMetaDataImpl_41","ebg-aqap-banks-dlb-dc"), "500", false, false).set2Integer().set2MaxValueNum(65535));
        return result;
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Builds four credential fields, each with an empty default: user name, cipher, core
        // customer number and cash-management customer number. Only the cipher field is marked as
        // a password through set2password.
        List<BankLoginConfig> result = Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(FRONT_USERNAME
                        , new MultiLangEnumBridge("登录用户名", "DlbDcMetaDataImpl_5","ebg-aqap-banks-dlb-dc")
                        , new MultiLangEnumBridge("前置机登录用户名", "DlbDcMetaDataImpl_6","ebg-aqap-banks-dlb-dc")
                        , "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(FRONT_CIPHER
                        , new MultiLangEnumBridge("用户密码", "DlbDcMetaDataImpl_7","ebg-aqap-banks-dlb-dc")
                        , new MultiLangEnumBridge("前置机用户密码", "DlbDcMetaDataImpl_8","ebg-aqap-banks-dlb-dc")
                        , "", false, false).set2password(),
                BankLoginConfigUtil.getMlBankLoginConfig(CORP_NO
                        ,new MultiLangEnumBridge("客户号","DlbDcMetaDataImpl_9","ebg-aqap-banks-dlb-dc")
                        ,new MultiLangEnumBridge("企业自身核心客户号（银行提供）", "DlbDcMetaDataImpl_10","ebg-aqap-banks-dlb-dc")
                        ,"",false,false),
                BankLoginConfigUtil.getMlBankLoginConfig(CMS_CORP_NO
                        ,new MultiLangEnumBridge("现金管理平台客户号", "DlbDcMetaDataImpl_11","ebg-aqap-banks-dlb-dc")
                        ,new MultiLangEnumBridge("现金管理平台客户号（银行提供）", "DlbDcMetaDataImpl_12","ebg-aqap-banks-dlb-dc")
                        ,"",false,false)
        );
        return result;
    }

    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // The proxy port defaults to 2359, is an integer capped at 65535, and per its description
        // serves batch payment and transaction detail. The protocol (HTTP) and the timeout (5
        // minutes) are read-only and hidden, so users see only the port.
        List<BankLoginConfig> list = Lists.newArrayList(
                // 金蝶代理服务端口号
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port"
                        , new MultiLangEnumBridge("金蝶代理服务端口号", "DlbDcMetaDataImpl_13","ebg-aqap-banks-dlb-dc")
                        , new MultiLangEnumBridge("批量付款和交易明细业务所需", "DlbDcMetaDataImpl_14","ebg-aqap-banks-dlb-dc")
                        , "2359", false, false).set2Integer().set2MaxValueNum(65535),
                // 金蝶代理服务通讯协议
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxyProtocol"
                        , new MultiLangEnumBridge("金蝶代理服务通讯协议", "DlbDcMetaDataImpl_15","ebg-aqap-banks-dlb-dc")
                        , "HTTP"
                ).set2ReadOnly().setHidden(true),
                // 金蝶代理服务超时时间
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_timeOut"
                        , new MultiLangEnumBridge("金蝶代理服务超时时间(单位：分钟)", "DlbDcMetaDataImpl_16","ebg-aqap-banks-dlb-dc")
                        , "5").set2ReadOnly().setHidden(true));
        return list;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Nine service classes: balance, detail, company pay and query, individual pay and query,
        // salary pay and query, plus PretreatmentImpl from the payment package. Each pay class is
        // paired with its own query class.
        List<Class<? extends IBankService>> result = Lists.newArrayList(
                TodayBalanceImpl.class,    //余额查询
                DetailImpl.class,  //明细查询
                CompanyPayImpl.class,  // 企业支付
                CompanyQueryPayImpl.class, // 企业支付查询
                IndividualPayImpl.class,   // 对私支付
                IndividualQueryPayImpl.class,   // 对私支付查询
                SalaryPayImpl.class,   // 发工资
                SalaryQueryPayImpl.class,   // 发工资查询
                PretreatmentImpl.class
        );
        return result;
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Returns a new empty list, so this channel registers no batch sequence ID creator of its
        // own.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Returns a new empty list, so this channel registers no detail sequence ID creator of its
        // own.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Creates a new config object on each call. Its items are static, so all of these objects
        // share the same settings.
        return new BankBusinessConfig();
    }


    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Declares that transaction detail queries for this bank support more than one currency.
        return true;
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Holds a single rule named "default". Each entry maps a framework field name to the name
        // used in the detail data: Amount becomes amt, cdFlag becomes crdr_flag, serialNo becomes
        // host_serial_no, and oppAccNo becomes e. A plain HashMap is used because the order of
        // these entries is not relied on, unlike the uniqueness rule below.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> firstRule = new HashMap<>();
        firstRule.put("accNo", "accNo");
        firstRule.put("oppAccNo", "e");
        firstRule.put("transDate", "transDate");
        firstRule.put("Amount", "amt");
        firstRule.put("cdFlag", "crdr_flag");
        firstRule.put("serialNo", "host_serial_no");
        result.put("default", firstRule);
        return result;
    }

    /**
     * 指定交易明细的唯一性规则，key是有序的。
     *
     * @return Map<String, String> Key为字段标签，Value为字段类型DetailUniqueTypeEnum
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps the insertion order that the method comment requires: account
        // number, then transaction date, then host serial number, all compared as strings. For
        // example, two records with the same account, the same date and the same host_serial_no
        // would be treated as the same detail. The serial key matches the serialNo target in
        // getDetailNoRule.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("host_serial_no", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
