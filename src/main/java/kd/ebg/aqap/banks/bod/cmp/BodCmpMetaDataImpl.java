/*
 * Describes the BOD_CMP bank version to the framework: display names, login, front-machine and
 * proxy config fields, service classes, and the detail sequence-ID creator. It also sets the
 * property config, the default protocol, timeout and charset, and the rules for removing duplicate
 * details and numbering them. The two public constants are the keys of the extra login fields.
 * Every getter that returns a list or map builds a new one on each call, so callers may change
 * what they receive.
 */
package kd.ebg.aqap.banks.bod.cmp;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bod.cmp.service.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.bod.cmp.service.detail.DetailImpl;
import kd.ebg.aqap.banks.bod.cmp.service.payment.BodSeqIdCreator;
import kd.ebg.aqap.banks.bod.cmp.service.payment.batch.BatchPayImpl;
import kd.ebg.aqap.banks.bod.cmp.service.payment.batch.BatchQueryPayImpl;
import kd.ebg.aqap.banks.bod.cmp.service.payment.single.SinglePayImpl;
import kd.ebg.aqap.banks.bod.cmp.service.payment.single.SingleQueryPayImpl;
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

public class BodCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Key of the login field for the bank test server's date; set2Date8 makes that field an
     * eight-digit date input.
     */
    public static final String testServerDate = "testServerDate";
    /**
     * Key of the login field for the customer number.
     */
    public static final String CORP_NO = "CORP_NO";

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("东莞银行", "BodCmpMetaDataImpl_0", "ebg-aqap-banks-bod-cmp", new Object[0]));// 银行名称
        setBankVersionID("BOD_CMP");// 推广服务版本ID
        setBankShortName("BOD");// 银行简称
        setBankVersionName(ResManager.loadKDString("东莞银行推广版", "BodCmpMetaDataImpl_1", "ebg-aqap-banks-bod-cmp", new Object[0]));// 版本说明
        // The description uses the same resource key as the bank name, so both show the same text.
        setDescription(ResManager.loadKDString("东莞银行", "BodCmpMetaDataImpl_0", "ebg-aqap-banks-bod-cmp", new Object[0]));
        // Empty list: this version declares no key names.
        setKeyNames(Lists.<String>newArrayList());
    }

    /**
     * 银行登录配置信息
     *
     * @return
     */
    @Override
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        // The customer-number field has only a name. The test-date field adds a description, an
        // empty default and two flags. Its description says to set it only when the bank test
        // server's date differs from the current system date, for testing payment-result queries,
        // and to leave it empty in production.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CORP_NO, new MultiLangEnumBridge("客户号", "BodCmpMetaDataImpl_2", "ebg-aqap-banks-bod-cmp")),
                BankLoginConfigUtil.getMlBankLoginConfig(testServerDate, new MultiLangEnumBridge("银行测试系统日期", "BodCmpMetaDataImpl_3", "ebg-aqap-banks-bod-cmp"), new MultiLangEnumBridge("银行测试服务器日期非当前系统日期时设置，测试查询付款结果，正式环境留空", "BodCmpMetaDataImpl_4", "ebg-aqap-banks-bod-cmp"), "", false, true).set2Date8()
        );
    }

    /**
     * 前置机代理配置
     */
    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // A single proxy port field, defaulting to "2901".
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port", new MultiLangEnumBridge("金蝶代理程序端口号", "BodCmpMetaDataImpl_5", "ebg-aqap-banks-bod-cmp"), "2901", false, false)
        );
    }

    /**
     * 各银行实现的银行接口类
     *
     * @return
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Six service implementations, covering today's balance, transaction details, and single
        // and batch payment with their result queries.
        return Lists.newArrayList(TodayBalanceImpl.class,
                DetailImpl.class,
                SinglePayImpl.class,
                SingleQueryPayImpl.class,
                BatchPayImpl.class,
                BatchQueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty: no batch sequence-ID creator is registered for this version.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // Detail sequence IDs come from BodSeqIdCreator.
        return Lists.newArrayList(BodSeqIdCreator.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new config object on each call; its version ID is the same "BOD_CMP" set in
        // metaDataInit.
        return new BankBussinessConfig();
    }

    /**
     * 初始化协议、超时时间、字符集
     */
    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        // The front config screen labels its timeout field in minutes.
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    /**
     * 银行前置信息配置界面
     *
     * @return
     */
    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        // Five fields: IP, port (an integer no greater than 65535), protocol, timeout and charset.
        // host, port, protocol, timeout and isProtocolReadonly are inherited fields. The protocol
        // is upper-cased before display. The charset is a choice of UTF-8 or GBK, listed with GBK
        // as its default.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(
                        "ip",
                        getMlIpName(),
                        getMlIpDesc(),
                        host,
                        false,
                        false),
                BankLoginConfigUtil.getMlBankLoginConfig(
                        "exchangePort",
                        getMlPortName(),
                        getMlPortDesc(),
                        port,
                        false,
                        false).set2Integer().set2MaxValueNum(65535)
                ,
                BankLoginConfigUtil.getMlBankLoginConfig(
                        "exchangeProtocol",
                        getMlExProtocolName(),
                        protocol.toUpperCase(),
                        isProtocolReadonly,
                        false),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout", new MultiLangEnumBridge("超时设置(单位：分钟)", "BodCmpMetaDataImpl_6", "ebg-aqap-banks-bod-cmp"), String.valueOf(timeout), false, false).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig("charset", new MultiLangEnumBridge("字符集", "BodCmpMetaDataImpl_7", "ebg-aqap-banks-bod-cmp"), Lists.newArrayList("UTF-8", "GBK"), "GBK", false, false, false)
        );
    }

    /**
     * 流水去重规则
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the rule fields in insertion order: account, transaction date, then
        // serial number. Each is compared as a string.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType());
        result.put("serial_no", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    /**
     * 流水是否支持多币种
     *
     * @return
     */
    @Override
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }

    /**
     * 流水生成流水号规则
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // A single rule set under "default". Account, transaction date and serial number map to
        // field names. Opposite account, amount and debit/credit flag map to the literal "e". A
        // HashMap is used, so unlike the duplicate rule it keeps no key order.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "e");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "e");
        ruleMap.put("cdFlag", "e");
        ruleMap.put("serialNo", "serial_no");
        result.put("default", ruleMap);
        return result;
    }
}
