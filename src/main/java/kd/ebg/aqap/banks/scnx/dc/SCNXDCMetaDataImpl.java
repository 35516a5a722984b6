/*
 * Registers this bank's direct-link channel with the framework. The base settings choose HTTP
 * exchange with GB18030 encoding, and the metadata sets the bank name, short name SCNX and version
 * ID SCNX_DC. The front and login config lists add the exchange URI, customer number and operator
 * fields. It lists the service classes that make up the channel, supplies BankBusinessConfig as
 * the property source, and defines which detail fields together identify one transaction record.
 * No bank-specific batch or detail sequence ID creators are supplied.
 */
package kd.ebg.aqap.banks.scnx.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.scnx.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.scnx.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.QueryPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.allocation.AllocationQueryPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.inter.InterBankPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.same.SameBankPaymentImpl;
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

public class SCNXDCMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Public static, non-final keys used below as the login field names. Reassigning either one
     * changes the key that the login config is registered under.
     */
    public static String custom_no = "custom_no";
    public static String operator = "operator";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        // The value is passed as-is to the template setter, which defines its unit.
        setTimeOut(3);

        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("四川农信社","SCNXDCMetaDataImpl_0","ebg-aqap-banks-scnx-dc"));
        setBankVersionID("SCNX_DC");
        setBankShortName("SCNX");
        // The version name and the description reuse resource key SCNXDCMetaDataImpl_1, so both
        // always show the same text.
        setBankVersionName(ResManager.loadKDString("四川农信社直联版","SCNXDCMetaDataImpl_1","ebg-aqap-banks-scnx-dc"));

        setDescription(ResManager.loadKDString("四川农信社直联版","SCNXDCMetaDataImpl_1","ebg-aqap-banks-scnx-dc"));
        // No key names are declared, so an empty list is registered.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankFrontConfig() {
        List<BankLoginConfig> result = super.getBankFrontConfig();
        // Extends the template's default front settings with exchangeUri, which defaults to
        // /accept. BalanceImpl.configFactory reads this parameter by that exact key to set the
        // request URI, so renaming it here breaks that lookup.
        result.add(BankLoginConfigUtil.getMlBankLoginConfig("exchangeUri", new MultiLangEnumBridge("URI路径", "SCNXDCMetaDataImpl_2", "ebg-aqap-banks-scnx-dc"), new MultiLangEnumBridge("固定为/accept", "SCNXDCMetaDataImpl_3", "ebg-aqap-banks-scnx-dc"), "/accept", true, true));
        return result;
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Declares two login fields, custom_no and operator. Each has an empty default and both
        // boolean flags set to false.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig(custom_no, new MultiLangEnumBridge("客户号","SCNXDCMetaDataImpl_4","ebg-aqap-banks-scnx-dc"), new MultiLangEnumBridge("客户号，银行提供","SCNXDCMetaDataImpl_5","ebg-aqap-banks-scnx-dc"), "",
                        false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(operator, new MultiLangEnumBridge("操作员","SCNXDCMetaDataImpl_6","ebg-aqap-banks-scnx-dc"), new MultiLangEnumBridge("操作员，银行提供","SCNXDCMetaDataImpl_7","ebg-aqap-banks-scnx-dc"),
                        "", false, false));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {

        // Registers eight service implementations: detail, balance, allocation pay and allocation
        // query, inter-bank and same-bank payment, payment query and pretreatment.
        return Lists.newArrayList(DetailImpl.class, BalanceImpl.class, AllocationPaymentImpl.class, AllocationQueryPaymentImpl.class, InterBankPaymentImpl.class, SameBankPaymentImpl.class, QueryPaymentImpl.class,PretreatmentImpl.class);

    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // An empty list means the channel provides no custom batch sequence ID creator.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        // An empty list means the channel provides no custom detail sequence ID creator.
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Maps each field to its uniqueness type, all of them strings. The combination of these fields
     * marks a detail record as unique. LinkedHashMap keeps the insertion order accNo,
     * SERV_PTY_TX_DT, KEPACCT_SN, ORDR_NUM.
     */
    public Map<String, String> getDetailUniqueRule() {
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("SERV_PTY_TX_DT", DetailUniqueTypeEnum.STRING.getType());
        result.put("KEPACCT_SN", DetailUniqueTypeEnum.STRING.getType());
        result.put("ORDR_NUM", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
