/*
 * Describes one bank version to the integration framework through overridden template methods. It
 * sets transport defaults, the bank's identity texts, the fields a user fills in for the front
 * proxy and for bank login, and the service, batch-sequence and property classes to use. The
 * public key constants are shared state: CCB_DC_Packer reads CUST_ID, USER_ID and CIPH back from
 * the request context to build every request header. The two detail rules name the fields that
 * form a detail number and the ordered fields that identify a detail record as unique.
 */
package kd.ebg.aqap.banks.ccb.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.dc.services.balance.FixedBalanceImpl;
import kd.ebg.aqap.banks.ccb.dc.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.ccb.dc.services.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.ccb.dc.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.ccb.dc.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.ccb.dc.services.payment.CCB_DC_BankBatchSeqIdCreator;
import kd.ebg.aqap.banks.ccb.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.PaymentImpl;
import kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.QueryPaymentImpl;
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

public class CcbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * The string values, not the constant names, are the lookup keys. CCB_DC_Packer passes these
     * three to RequestContextUtils.getBankParameterValue, so changing a value here changes which
     * stored login value goes into the TX header.
     */
    public static final String CUST_ID = "CUST_ID";
    public static final String USER_ID = "USER_ID";
    /**
     * The constant is named CIPH but its key string is PASSWORD, and that is the key the operator
     * password field is registered and read under.
     */
    public static final String CIPH = "PASSWORD";

    /**
     * These keys are used only as field identifiers in getFrontProxyConfig here. The protocol key
     * is written as frontProxyProtocol, without the underscore form the other three use.
     */
    public static final String frontProxy_protocol = "frontProxyProtocol";
    public static final String frontProxy_ip = "frontProxy_ip";
    public static final String frontProxy_port = "frontProxy_port";
    public static final String frontProxy_timeOut = "frontProxy_timeOut";
    /**
     * TEST_DATE and QD_ID are declared as login fields in getBankLoginBanksConfig and default to
     * empty strings.
     */
    public static final String TEST_DATE = "TEST_DATE";//测试服务器日期
    public static final String QD_ID = "QD_ID";//渠道客户号

    @Override
    public void baseConfigInit() {
        // Transport defaults: a TCP exchange, a timeout of 3 and GB18030, a charset that covers
        // the Chinese text carried in the XML messages.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GB18030");
    }

    @Override
	public void metaDataInit() {
        // Display texts come from ResManager with a resource key and module, so they follow the
        // user's language.
        setBankName(ResManager.loadKDString("中国建设银行","CcbDcMetaDataImpl_0","ebg-aqap-banks-ccb-dc",new Object[]{}));
        setBankVersionID("CCB_DC");
        setBankShortName("CCB");
        // The version name and the description load the same resource key, CcbDcMetaDataImpl_1, so
        // they always show the same text.
        setBankVersionName(ResManager.loadKDString("中国建设银行外联版","CcbDcMetaDataImpl_1","ebg-aqap-banks-ccb-dc",new Object[]{}));
        setDescription(ResManager.loadKDString("中国建设银行外联版","CcbDcMetaDataImpl_1","ebg-aqap-banks-ccb-dc",new Object[]{}));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // Three front proxy fields are defined. The port defaults to 2302 and is converted with
        // set2IntegerPort. The protocol defaults to HTTP and is hidden. The timeout defaults to 5
        // minutes, is converted with set2Integer and is hidden. The port description states that
        // the batch payroll interfaces 6w2102 and 6w0111 need the proxy on the same server as the
        // bank front machine.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(frontProxy_port,
                        new MultiLangEnumBridge("金蝶代理服务端口号", "CcbDcMetaDataImpl_2", "ebg-aqap-banks-ccb-dc"),
                        new MultiLangEnumBridge("金蝶代理服务端口号，批量代发6w2102,6w0111接口需要与银行前置机部署在同一台服务器", "CcbDcMetaDataImpl_3", "ebg-aqap-banks-ccb-dc"),
                        "2302",
                        false,
                        false)
                        .set2IntegerPort(),
                BankLoginConfigUtil.getMlBankLoginConfig(frontProxy_protocol,
                        new MultiLangEnumBridge("金蝶代理服务通讯协议", "CcbDcMetaDataImpl_4", "ebg-aqap-banks-ccb-dc"),
                        "HTTP",
                        true,
                        true).setHidden(true), // 通讯协议，默认是http，隐藏
                BankLoginConfigUtil.getMlBankLoginConfig(frontProxy_timeOut,
                        new MultiLangEnumBridge("金蝶代理服务超时设置（分钟）", "CcbDcMetaDataImpl_5", "ebg-aqap-banks-ccb-dc"),
                        "5",
                        false,
                        true)
                        .set2Integer()
                        .setHidden(true)// 超时设置，隐藏
        );

    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Five login fields are defined, each with an empty default: customer number, operator
        // number, operator password (which takes an extra true argument), test system date
        // (converted with set2Date8) and channel customer number.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CUST_ID,
                        new MultiLangEnumBridge("网银客户号", "CcbDcMetaDataImpl_6", "ebg-aqap-banks-ccb-dc"),
                        new MultiLangEnumBridge("标识企业身份，与网银的客户号一致", "CcbDcMetaDataImpl_7", "ebg-aqap-banks-ccb-dc"),
                        "",
                        false,
                        false),
                BankLoginConfigUtil.getMlBankLoginConfig(USER_ID,
                        new MultiLangEnumBridge("操作员号", "CcbDcMetaDataImpl_8", "ebg-aqap-banks-ccb-dc"),
                        new MultiLangEnumBridge("用户号/操作员号/提交人号/审核IC卡的卡号", "CcbDcMetaDataImpl_9", "ebg-aqap-banks-ccb-dc"),
                        "",
                        false,
                        false),
                BankLoginConfigUtil.getMlBankLoginConfig(CIPH,
                        new MultiLangEnumBridge("操作员密码", "CcbDcMetaDataImpl_10", "ebg-aqap-banks-ccb-dc"),
                        new MultiLangEnumBridge("密码", "CcbDcMetaDataImpl_11", "ebg-aqap-banks-ccb-dc"),
                        "",
                        false,
                        false, true),
                // 测试服务器会设置测试日期，用于测试
                BankLoginConfigUtil.getMlBankLoginConfig(TEST_DATE, new MultiLangEnumBridge("银行测试系统日期", "CcbDcMetaDataImpl_12", "ebg-aqap-banks-ccb-dc"),
                        new MultiLangEnumBridge("测试服务器日期非当前系统日期时设置，用于测试电票，正式环境留空", "CcbDcMetaDataImpl_13", "ebg-aqap-banks-ccb-dc"), "", false, true).set2Date8(),
                BankLoginConfigUtil.getMlBankLoginConfig(QD_ID, new MultiLangEnumBridge("渠道客户号", "CcbDcMetaDataImpl_14", "ebg-aqap-banks-ccb-dc"),
                        new MultiLangEnumBridge("新一代电票接口使用，若需要配置请咨询银行", "CcbDcMetaDataImpl_15", "ebg-aqap-banks-ccb-dc"), "", false, true)
        );
    }
    @Override
    public boolean isSupportExclusiveBankLogin() {
        return true;
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Each payment class is listed together with its query class. The company, income and
        // individual packages reuse the simple names PaymentImpl and QueryPaymentImpl, so those
        // entries must stay fully qualified to avoid clashing with the imported batch payroll
        // pair.
        return Lists.newArrayList(HisBalanceImpl.class, TodayBalanceImpl.class, FixedBalanceImpl.class,
                HisDetailImpl.class, TodayDetailImpl.class,
                PaymentImpl.class,QueryPaymentImpl.class, //标准批量代发
                //非标准代发
                kd.ebg.aqap.banks.ccb.dc.services.payment.company.PaymentImpl.class, kd.ebg.aqap.banks.ccb.dc.services.payment.company.QueryPaymentImpl.class,//企业单笔代发
                kd.ebg.aqap.banks.ccb.dc.services.payment.income.PaymentImpl.class, kd.ebg.aqap.banks.ccb.dc.services.payment.income.QueryPaymentImpl.class,//劳务代发
                kd.ebg.aqap.banks.ccb.dc.services.payment.individual.PaymentImpl.class, kd.ebg.aqap.banks.ccb.dc.services.payment.individual.QueryPaymentImpl.class,//个人单笔代发
                PretreatmentImpl.class//其他
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Only one batch sequence creator is registered, and getDetailSeqIDClasses returns an
        // empty list.
        return Lists.newArrayList(CCB_DC_BankBatchSeqIdCreator.class);
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is returned on each call. CCB_DC_Packer calls its static
        // isAddKDFlagToPay directly.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // There is a single rule set under the key default, and each of its six field names maps
        // to itself. Because a HashMap is used, the order of the fields is not kept, unlike in
        // getDetailUniqueRule.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppAccNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "Amount");
        ruleMap.put("cdFlag", "cdFlag");
        ruleMap.put("serialNo", "serialNo");
        result.put("default", ruleMap);
        return result;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps the order accNo, TRANDATE, DET_NO, TRAN_FLOW, and every field is
        // typed STRING. The mixed-case names are the keys exactly as written.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("TRANDATE", DetailUniqueTypeEnum.STRING.getType());
        result.put("DET_NO", DetailUniqueTypeEnum.STRING.getType());
        result.put("TRAN_FLOW", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
