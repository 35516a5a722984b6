/*
 * Registers a bank-version plug-in with the connector framework. It supplies fixed identity text,
 * the login fields an operator fills in, and extra signing-service settings. It also lists the
 * service classes that carry out balance, detail and payment work, and the rules used to tell
 * detail records apart. metaDataInit and baseConfigInit write into the parent template through
 * setters and a builder, while the other overrides only return values. Each getter builds a new
 * list, map or config object on every call, so callers never share one instance.
 */
package kd.ebg.aqap.banks.bosh.dc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.bosh.dc.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.bosh.dc.service.balance.HistoryBalanceImpl;
import kd.ebg.aqap.banks.bosh.dc.service.detail.HistoryDetailImpl;
import kd.ebg.aqap.banks.bosh.dc.service.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.bosh.dc.service.payment.PaymentImpl;
import kd.ebg.aqap.banks.bosh.dc.service.payment.QueryPaymentImpl;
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
 * 银行登记类
 */
public class BoshMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys handed to getMlBankLoginConfig for the two login fields; the USER_PD constant holds the
     * text "USER_PWD", not its own name.
     */
    public static final String USER_ID = "USER_ID";
    public static final String USER_PD = "USER_PWD";

    /**
     * 银行基本信息
     */
    @Override
    public void metaDataInit() {
        // Bank name and description load the same resource key, so both show the same localised
        // text, while the version ID and short name are plain codes that are not localised.
        setBankName(ResManager.loadKDString("上海银行", "BoshMetaDataImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]));//银行名称
        setBankVersionID("BOSH_DC");//银行版本ID
        setBankShortName("BOSH");//银行短名称
        setBankVersionName(ResManager.loadKDString("上海银行直联版", "BoshMetaDataImpl_1", "ebg-aqap-banks-bosh-dc", new Object[0]));//银行版本名称
        setDescription(ResManager.loadKDString("上海银行", "BoshMetaDataImpl_0", "ebg-aqap-banks-bosh-dc", new Object[0]));
        // No key names are declared; an empty list is set rather than leaving the value unset.
        setKeyNames(Lists.newArrayList());
    }


    /**
     * 登录信息
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The user-code entry passes an empty tip bridge and two false flags. The password entry
        // uses a different getMlBankLoginConfig overload with no tip bridge and an extra trailing
        // true flag.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(USER_ID,
                        new MultiLangEnumBridge("用户代码", "BoshMetaDataImpl_2", "ebg-aqap-banks-bosh-dc"),
                        new MultiLangEnumBridge("", "", ""), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(USER_PD,
                        new MultiLangEnumBridge("用户银企直联密码", "BoshMetaDataImpl_3", "ebg-aqap-banks-bosh-dc"),
                        "", false, false,
                        true)
        );
    }

    /**
     * 签名服务配置
     */
    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // The signing port has an empty default. The signing protocol defaults to TCP and passes
        // true where the port entry passes false for the first flag after the default.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("signPort",
                        new MultiLangEnumBridge("签名服务端口号", "BoshMetaDataImpl_4", "ebg-aqap-banks-bosh-dc"),
                        new MultiLangEnumBridge("", "", ""),
                        "",
                        false, false),
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol",
                        new MultiLangEnumBridge("签名协议", "BoshMetaDataImpl_5", "ebg-aqap-banks-bosh-dc"),
                        "TCP", true, false,
                        false)
        );
    }

    /**
     * 业务类注册
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The salary payment classes share simple names with the imported payment classes, so they
        // are written fully qualified to keep both in one list without an import clash.
        return Lists.newArrayList(
                BalanceImpl.class,
                TodayDetailImpl.class,
                HistoryDetailImpl.class,
                PaymentImpl.class,
                QueryPaymentImpl.class,
                kd.ebg.aqap.banks.bosh.dc.service.payment.salary.PaymentImpl.class,
                kd.ebg.aqap.banks.bosh.dc.service.payment.salary.QueryPaymentImpl.class,
                HistoryBalanceImpl.class
        );
    }

    /**
     * Both sequence-ID hooks return empty lists, so this version registers no custom batch or
     * detail sequence creators.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    /**
     * 业务配置注册
     */
    @Override
    public BankPropertyConfig getPropertyConfig() {
        // BankBusinessConfig is used without an import, so it lives in this same package.
        return new BankBusinessConfig();
    }

    /**
     * 基础配置
     */
    @Override
    public void baseConfigInit() {
        // The GBK charset set here matches the GBK decoding the balance parsers apply to
        // responses; the connection timeout is 3 in the unit the template's setter uses.
        this.setExchangeProtocol("HTTP");
        setTimeOut(3);//连接超时时间
        setCharSet("GBK");

        // Only the IP and port descriptions are set on the builder, and build() closes the chain
        // after both are in place.
        builder()
                // ip地址
                .ipDesc(new MultiLangEnumBridge("上海银行格尔客户端所在机器IP", "BoshMetaDataImpl_6", "ebg-aqap-banks-bosh-dc"))//ip描述
                // 端口
                .portDesc(new MultiLangEnumBridge("格尔客户端SSL客户端代理'侦听端口'", "BoshMetaDataImpl_7", "ebg-aqap-banks-bosh-dc"))//port描述
                .build();
    }

    /**
     * 明细查询唯一性规则
     */
    @Override
    public Map<String, String> getDetailUniqueRule() {
        // Five fields, each typed as STRING, make up the uniqueness rule for detail records.
        // LinkedHashMap keeps them in the order they are added.
        LinkedHashMap<String, String> stringStringHashMap = new LinkedHashMap<>(16);
        stringStringHashMap.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        stringStringHashMap.put("JYRQ_P", DetailUniqueTypeEnum.STRING.getType());
        stringStringHashMap.put("T24F", DetailUniqueTypeEnum.STRING.getType());
        stringStringHashMap.put("CDFG", DetailUniqueTypeEnum.STRING.getType());
        stringStringHashMap.put("FSJE", DetailUniqueTypeEnum.STRING.getType());
        return stringStringHashMap;
    }

    /**
     * 自定义字段映射
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // Keys are framework field names and values are the field names used in the detail
        // records, all stored under the single "default" entry. For example, Amount maps to FSJE
        // and oppAccNo to DFZH, while accNo and transDate map to themselves.
        Map<String, Map<String, String>> result = Maps.newHashMapWithExpectedSize(16);
        Map<String, String> stringStringHashMap = Maps.newHashMapWithExpectedSize(16);
        stringStringHashMap.put("accNo", "accNo");//流水表中的账户编号字段名
        stringStringHashMap.put("oppAccNo", "DFZH");//对方账号字段名
        stringStringHashMap.put("transDate", "transDate");//交易日期或者入账日期字段名
        stringStringHashMap.put("Amount", "FSJE");//发生金额字段名
        stringStringHashMap.put("cdFlag", "rCDFG");//借贷标记字段名
        stringStringHashMap.put("serialNo", "YUER");//流水号字段名
        result.put("default", stringStringHashMap);
        return result;
    }
}
