/*
 * Registers this bank version with the framework. It sets the identity names, the transport
 * settings (HTTP, UTF-8, a timeout), the two login fields and the service classes. It also
 * supplies the property config and the rules for numbering and de-duplicating transaction details.
 * The login keys match the strings that services read back from the request context: BalanceImpl
 * puts userid in the request body and user_password in the URL. No batch or detail sequence
 * creators are registered, so both lists come back empty.
 */
package kd.ebg.aqap.banks.zrc.dc;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ebg.aqap.banks.zrc.dc.constants.Constants;
import kd.ebg.aqap.banks.zrc.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.zrc.dc.services.detail.HisDetailImpl;
import kd.ebg.aqap.banks.zrc.dc.services.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.zrc.dc.services.payment.pay.PaymentImpl;
import kd.ebg.aqap.banks.zrc.dc.services.payment.pay.QueryPaymentImpl;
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

public class ZrcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the enterprise-code login value. BalanceImpl reads it into the userID element of each
     * balance request.
     */
    public static final String USERID = "userid";
    /**
     * Key of the password login value. BalanceImpl reads the same string and sends it,
     * URL-encoded, in the query string.
     */
    public static final String cipher = "user_password";

    @Override
    public void metaDataInit() {
        this.setBankName(Constants.BANK_NAME);
        // The version ID is the same constant that ZrcDcBankBusinessConfig returns, which keeps
        // metadata and properties tied to one version.
        this.setBankVersionID(Constants.BANK_VERSION_ID);//真实银行版本号
        this.setBankShortName(Constants.SHORT_NAME);
        this.setBankVersionName(Constants.BANK_VERSIOIN_NAME);
        this.setDescription(Constants.BANK_NAME);
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("HTTP");
        this.setTimeOut(3);
        this.setCharSet("UTF-8");
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // The enterprise-code entry has an empty default and two false flags. The password entry
        // uses the overload that adds an empty description bridge and a trailing true flag.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(USERID, new MultiLangEnumBridge("企业代码", "ZrcDcMetaDataImpl_0", "ebg-aqap-banks-zrc-dc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(cipher,
                        new MultiLangEnumBridge("用户密码", "ZrcDcMetaDataImpl_1",  "ebg-aqap-banks-zrc-dc"),
                        new MultiLangEnumBridge(""  ,"", ""), "", false, false, true)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
		// The payment and salary services share the simple names PaymentImpl and QueryPaymentImpl.
		// The imports bring in the payment versions, so the salary versions must be written fully
		// qualified.
		return Lists.newArrayList(BalanceImpl.class, HisDetailImpl.class, TodayDetailImpl.class,
                PaymentImpl.class, QueryPaymentImpl.class,
                kd.ebg.aqap.banks.zrc.dc.services.payment.salary.PaymentImpl.class,
                kd.ebg.aqap.banks.zrc.dc.services.payment.salary.QueryPaymentImpl.class);

    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }


    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
		// A new config object is built on every call; nothing is cached here.
		return new ZrcDcBankBusinessConfig();
    }

    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        // There is one rule set, stored under the key "default". Each entry maps a detail field
        // name to its source field; Amount maps to "e" and serialNo maps to Check_num.
        Map<String, Map<String, String>> result = new HashMap<>();
        Map<String, String> ruleMap = new HashMap<>();
        ruleMap.put("accNo", "accNo");
        ruleMap.put("oppAccNo", "oppAccNo");
        ruleMap.put("transDate", "transDate");
        ruleMap.put("Amount", "e");
        ruleMap.put("cdFlag", "cdFlag");
        ruleMap.put("serialNo", "Check_num");
        result.put("default", ruleMap);
        return result;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the key order accNo, Trans_date, Check_num, and all three keys are
        // compared as strings. Two details with equal values for all three count as the same
        // detail.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("Trans_date", DetailUniqueTypeEnum.STRING.getType());
        result.put("Check_num", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    @Override
    public boolean isDetailSupportMultiCurrency() {
        // Returns true, so detail queries may carry records in more than one currency.
        return true;
    }



}
