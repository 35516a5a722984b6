/*
 * Describes this bank channel to the framework. It covers the connection defaults, the connection
 * and login fields users fill in, the service classes it offers, the batch and detail
 * sequence-number generators, and the rule that marks a statement detail as unique. baseConfigInit
 * sets the protocol, timeout and charset and builds the labels for the ip field.
 * getBankFrontConfig then builds the connection fields from host, timeout, charset and the ip
 * labels it inherits from the template. The string constants are the keys under which the login
 * fields are declared, and every list is built fresh on each call.
 */
package kd.ebg.aqap.banks.nbb.opa;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.nbb.opa.services.NBB_OPA_Batch_SeqID_Creator;
import kd.ebg.aqap.banks.nbb.opa.services.NBB_OPA_SeqID_Creator;
import kd.ebg.aqap.banks.nbb.opa.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.nbb.opa.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.nbb.opa.services.detail.TodayDetaillmpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.batch.BatchPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.batch.QryBatchPayImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.QrySinglePayImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.SinglePaymentImpl;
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

public class NbbOpaMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Keys of the login fields declared in getBankLoginBanksConfig; each is passed as the field's
     * first argument, so changing a value changes the key that field is stored under.
     */
    public static final String appId = "appId";
    public static final String openPubKey = "open_pub_key";
    public static final String customerPriKey = "customer_pri_key";
    public static final String customerId = "custId";
    public static final String corpCode = "corpCode";

    /**
     * Sets the connection defaults: plain HTTP, a timeout of 3 (the front config labels timeout in
     * minutes) and UTF-8. The builder attaches a multilingual label and a description of the
     * sandbox and production request paths to the ip field.
     */
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
        this.builder().ipName(new MultiLangEnumBridge("开放平台请求路径", "NbbOpaMetaDataImpl_0", "ebg-aqap-banks-nbb-opa"))
                .ipDesc("沙箱环境为 https://sandbox.open.nbcb.com:8443/api/javan" +
                        "生产环境为 https://open.nbcb.com:8443/api/java").build();
    }

    /**
     * Bank name, version name and description all load the same resource key NbbOpaMetaDataImpl_1,
     * so they show one text. The version ID is NBB_OPA and the key-name list is left empty.
     */
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("宁波银行财资系统", "NbbOpaMetaDataImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]));
        setBankVersionID("NBB_OPA");
        setBankShortName("NBB");
        setBankVersionName(ResManager.loadKDString("宁波银行财资系统", "NbbOpaMetaDataImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]));
        setDescription(ResManager.loadKDString("宁波银行财资系统", "NbbOpaMetaDataImpl_1", "ebg-aqap-banks-nbb-opa", new Object[0]));
        setKeyNames(Lists.newArrayList(new String[]{}));
    }

    /**
     * Connection fields: ip is capped at 100 characters and uses the labels from baseConfigInit,
     * timeout is restricted to an integer and prefilled from the current timeout, and charset is
     * prefilled from the current charset. The charset entry is the only one that passes true as
     * its first flag.
     */
    public List<BankLoginConfig> getBankFrontConfig() {
        return Lists.newArrayList(new BankLoginConfig[]{
                BankLoginConfigUtil.getMlBankLoginConfig("ip", getMlIpName(), getMlIpDesc(), host, false, false).set2MaxLength(100),
                BankLoginConfigUtil.getMlBankLoginConfig("timeout", new MultiLangEnumBridge("超时设置(单位：分钟)", "NbbOpaMetaDataImpl_3", "ebg-aqap-banks-nbb-opa"), String.valueOf(timeout), false, false).set2Integer(),
                BankLoginConfigUtil.getMlBankLoginConfig("charset", new MultiLangEnumBridge("字符集", "NbbOpaMetaDataImpl_4", "ebg-aqap-banks-nbb-opa"), charset, true, false)});
    }

    /**
     * Login fields: customer number, company code and app key each carry the hint "provided by the
     * bank" and an empty default. The platform public key and the merchant private key instead
     * pass "upload" as their last argument, also with empty defaults.
     */
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(new BankLoginConfig[]{
                BankLoginConfigUtil.getMlBankLoginConfig(customerId, new MultiLangEnumBridge("网银客户号", "NbbOpaMetaDataImpl_5", "ebg-aqap-banks-nbb-opa"), new MultiLangEnumBridge("银行提供", "NbbOpaMetaDataImpl_6", "ebg-aqap-banks-nbb-opa"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig(corpCode, new MultiLangEnumBridge("单位Code", "NbbOpaMetaDataImpl_7", "ebg-aqap-banks-nbb-opa"), new MultiLangEnumBridge("银行提供", "NbbOpaMetaDataImpl_6", "ebg-aqap-banks-nbb-opa"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig(appId, new MultiLangEnumBridge("应用KEY", "NbbOpaMetaDataImpl_8", "ebg-aqap-banks-nbb-opa"), new MultiLangEnumBridge("银行提供", "NbbOpaMetaDataImpl_6", "ebg-aqap-banks-nbb-opa"), ""),
                BankLoginConfigUtil.getMlBankLoginConfig(openPubKey, new MultiLangEnumBridge("开放平台公钥","NbbOpaMetaDataImpl_9", "ebg-aqap-banks-nbb-opa"),"", false, true,"upload"),
                BankLoginConfigUtil.getMlBankLoginConfig(customerPriKey,new MultiLangEnumBridge("商户私钥","NbbOpaMetaDataImpl_10","ebg-aqap-banks-nbb-opa"),"", false, true,"upload")});
    }

    /**
     * Registers the seven service classes listed, in this order.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(new Class[]{BalanceImpl.class, HisDetailImpl.class, TodayDetaillmpl.class, BatchPaymentImpl.class, QrySinglePayImpl.class, QryBatchPayImpl.class, SinglePaymentImpl.class});
    }

    /**
     * Batch sequence numbers come from NBB_OPA_Batch_SeqID_Creator and detail ones, below, from
     * NBB_OPA_SeqID_Creator; both build date-prefixed numbers recorded in the serial-number
     * repository.
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList(new Class[]{NBB_OPA_Batch_SeqID_Creator.class});
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList(new Class[]{NBB_OPA_SeqID_Creator.class});
    }

    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * A statement detail counts as unique by its serialId value, compared as a string.
     * LinkedHashMap keeps entries in insertion order if more fields are added.
     */
    public Map<String, String> getDetailUniqueRule() {
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("serialId", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
