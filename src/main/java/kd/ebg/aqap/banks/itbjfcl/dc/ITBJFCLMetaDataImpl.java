/*
 * Describes this finance-company connector to the framework through overrides that set or return
 * fixed values. These values cover the transport settings, the display names and version ID, and
 * two extra configuration items: an internal/external account selector and a customer number. They
 * also name the five service classes, the property config and the fields that make a detail record
 * unique. The balance services use the account kind in the requests they build.
 */
package kd.ebg.aqap.banks.itbjfcl.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.itbjfcl.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.itbjfcl.dc.services.balance.HisBalanceImpl;
import kd.ebg.aqap.banks.itbjfcl.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.itbjfcl.dc.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.itbjfcl.dc.services.payment.QueryPayImpl;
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

public class ITBJFCLMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Key of the account-kind selector built in getBasicConfigSupplement; its stored values are
     * innerAcnt and outerAcnt.
     */
    public static String acc_type_select = "acc_type_select";
    /**
     * Key of the customer-number item built in getBankLoginBanksConfig.
     */
    public static String custno = "custno";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        // Timeout is set as the bare number 3; its unit is whatever setTimeOut expects.
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("中国信科财务公司", "ITBJFCLMetaDataImpl_0", "ebg-aqap-banks-itbjfcl-dc"));
        setBankVersionID("ITBJFCL_DC");
        setBankShortName("ITBJFCL");
        setBankVersionName(ResManager.loadKDString("中国信科财务公司直联版", "ITBJFCLMetaDataImpl_1", "ebg-aqap-banks-itbjfcl-dc"));
        // The description reuses resource key ITBJFCLMetaDataImpl_0, so editing that text changes
        // both the bank name and the description.
        setDescription(ResManager.loadKDString("中国信科财务公司", "ITBJFCLMetaDataImpl_0", "ebg-aqap-banks-itbjfcl-dc"));
        // No key names are declared; the list is empty, not null.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // A single selector: the two option labels pair by position with innerAcnt and outerAcnt,
        // and innerAcnt is the default. Its description says internal and external accounts must
        // be configured separately, so one configuration covers only one kind.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(acc_type_select,
                new MultiLangEnumBridge("关联账户选择", "ITBJFCLMetaDataImpl_2", "ebg-aqap-banks-itbjfcl-dc"),
                new MultiLangEnumBridge("选择关联本配置的银行账户是财务公司内部账户还是非财务公司账户，内外部账户需要分开配置",
                        "ITBJFCLMetaDataImpl_3", "ebg-aqap-banks-itbjfcl-dc"),
                Lists.newArrayList(new MultiLangEnumBridge("内部账户", "ITBJFCLMetaDataImpl_4", "ebg-aqap-banks-itbjfcl-dc"),
                        new MultiLangEnumBridge("外部账户", "ITBJFCLMetaDataImpl_5", "ebg-aqap-banks-itbjfcl-dc")),
                Lists.newArrayList("innerAcnt", "outerAcnt"), "innerAcnt", false, false, false));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Label and description share resource key ITBJFCLMetaDataImpl_6, and the default value is
        // an empty string.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(custno,
                        new MultiLangEnumBridge("客户编号", "ITBJFCLMetaDataImpl_6", "ebg-aqap-banks-itbjfcl-dc"),
                        new MultiLangEnumBridge("客户编号", "ITBJFCLMetaDataImpl_6", "ebg-aqap-banks-itbjfcl-dc"), "",
                        false,true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // These are the service implementations this connector registers: today and historical
        // balance, detail, payment and payment query.
        return Lists.newArrayList(
                BalanceImpl.class,
                HisBalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QueryPayImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch sequence-ID creators are supplied; detail sequence IDs below are likewise
        // empty.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call returns a fresh BankBusinessConfig.
        return new BankBusinessConfig();
    }

	@Override
	public Map<String, String> getDetailUniqueRule() {
		// Capacity 2 << 3 is 16, above the four entries. LinkedHashMap keeps the insertion order
		// accNo, ExcutDate, TransNo, BanktransNo, and each field is typed as a string.
		Map<String, String> result = new LinkedHashMap<String, String>(2 << 3);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("ExcutDate",DetailUniqueTypeEnum.STRING.getType() );
        result.put("TransNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("BanktransNo", DetailUniqueTypeEnum.STRING.getType());
        return result;
	}

}
