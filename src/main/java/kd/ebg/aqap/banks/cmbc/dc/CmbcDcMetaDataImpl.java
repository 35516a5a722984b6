/*
 * Registers the CMBC direct-link bank version with the framework: base connection settings, names,
 * the three login fields, the property config, the service classes, and the rules for numbering
 * and de-duplicating transaction detail records. Each method only returns fixed values or fresh
 * collections, and no state is kept between calls.
 */
package kd.ebg.aqap.banks.cmbc.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.services.detail.newimpl.NewDetailImpl;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.QueryPaymentImpl;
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
 * 民生银行直联版元数据采集入口类
 */
public class CmbcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Keys of the three login fields registered in getBankLoginBanksConfig.
     */
    public static final String CLIENT_ID = "clientId";
    public static final String USER_ID = "userId";
    public static final String USER_PSWD = "userPswd";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("GBK");
    }

    @Override
    public void metaDataInit() {
        // The same localized bank name serves as both the bank name and the description.
        setBankName(ResManager.loadKDString("中国民生银行", "CmbcDcMetaDataImpl_0", "ebg-aqap-banks-cmbc-dc", new Object[0]));
        setBankVersionID("CMBC_DC");
        setBankShortName("CMBC");
        setBankVersionName(ResManager.loadKDString("民生银行直联版", "CmbcDcMetaDataImpl_1", "ebg-aqap-banks-cmbc-dc", new Object[0]));
        setDescription(ResManager.loadKDString("中国民生银行", "CmbcDcMetaDataImpl_0", "ebg-aqap-banks-cmbc-dc", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The three fields come in a fixed order: client number, operator code and operator
        // password. The password entry uses a different overload with an extra final true
        // argument.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CLIENT_ID, new MultiLangEnumBridge("企业客户号", "CmbcDcMetaDataImpl_2", "ebg-aqap-banks-cmbc-dc"),
                        new MultiLangEnumBridge("", "", ""), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(USER_ID, new MultiLangEnumBridge("操作员代码", "CmbcDcMetaDataImpl_3", "ebg-aqap-banks-cmbc-dc"),
                        new MultiLangEnumBridge("", "", ""), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(USER_PSWD, new MultiLangEnumBridge("操作员密码", "CmbcDcMetaDataImpl_4", "ebg-aqap-banks-cmbc-dc"),
                        "", false, false, true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Only these three services are registered for this version: detail query, payment and
        // payment status query.
        return Lists.newArrayList(NewDetailImpl.class, PaymentImpl.class, QueryPaymentImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty list: no custom batch sequence ID creator is supplied, and the same holds for
        // detail sequence IDs below.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // A single rule set under the key default maps each of five detail fields to a field of
        // the same name.
        Map<String, Map<String, String>> result = new HashMap<>(16);
        Map<String, String> ruleMap = new HashMap<>(16);
        ruleMap.put("accNo", "accNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("serialNo", "serialNo");
        ruleMap.put("cdFlag", "cdFlag");
        ruleMap.put("Amount", "Amount");
        result.put("default", ruleMap);
        return result;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the insertion order accNo, transDate, bankDetailNo, cdFlag, Amount,
        // and every field is compared as a string. This rule uses bankDetailNo where the number
        // rule above uses serialNo.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("bankDetailNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("cdFlag", DetailUniqueTypeEnum.STRING.getType());
        result.put("Amount", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
