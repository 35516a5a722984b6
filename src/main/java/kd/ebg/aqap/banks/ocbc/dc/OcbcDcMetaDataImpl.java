/*
 * Describes the OCBC_DC bank version to the framework: connection defaults, display names, three
 * login parameters, the registered service classes and the fields that make a detail row unique.
 * The login keys declared here are the same constants OCBC_DC_Packer reads from the request
 * context when it builds every request header, so renaming one means changing both sides. No batch
 * or detail sequence-ID creators are registered; both lists are returned empty.
 */
package kd.ebg.aqap.banks.ocbc.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ocbc.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.ocbc.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.ocbc.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.ocbc.dc.services.payment.company.CompanyPaymentQueryImpl;
import kd.ebg.aqap.banks.ocbc.dc.services.payment.company.PaymentImpl;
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

public class OcbcDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    private static final String BANK_VERSION_ID = "OCBC_DC";

    /**
     * Keys of the bank login parameters; their values are read back through
     * RequestContextUtils.getBankParameterValue when a request envelope is packed.
     */
    public static final String YHIDKHID = "YHIDKHID";
    public static final String KHBH = "KHBH";
    public static final String YHID = "YHID";
    public static final String p12Cert = "p12_cert";
    public static final String certPin = "certPin";

    /**
     * Connection defaults for this bank version; the timeout value 3 is passed as is, in whatever
     * unit the template uses.
     */
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    /**
     * The bank name and the description share one resource key, so they always show the same text;
     * the key-name list is left empty.
     */
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("华侨永亨银行","OcbcDcMetaDataImpl_0","ebg-aqap-banks-ocbc-dc",new Object[0]));
        setBankVersionID("OCBC_DC");
        setBankShortName("OCBC");
        setBankVersionName(ResManager.loadKDString("华侨银行（中国大陆）直联版","OcbcDcMetaDataImpl_1","ebg-aqap-banks-ocbc-dc",new Object[0]));
        setDescription(ResManager.loadKDString("华侨永亨银行","OcbcDcMetaDataImpl_0","ebg-aqap-banks-ocbc-dc",new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Declares three login fields, YHIDKHID, KHBH and YHID, each with a label and a hint loaded
     * from resources, an empty default and both trailing flags false; OCBC_DC_Packer writes
     * YHIDKHID under opReq and the other two under ReqParam.
     */
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(
                        YHIDKHID, new MultiLangEnumBridge("渠道客户端用户ID", "OcbcDcMetaDataImpl_5","ebg-aqap-banks-ocbc-dc"), new MultiLangEnumBridge("银行提供", "OcbcDcMetaDataImpl_6","ebg-aqap-banks-ocbc-dc"),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(
                        KHBH, new MultiLangEnumBridge("企业客户号", "OcbcDcMetaDataImpl_7","ebg-aqap-banks-ocbc-dc"), new MultiLangEnumBridge("银行提供", "OcbcDcMetaDataImpl_6","ebg-aqap-banks-ocbc-dc"),
                        "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(
                        YHID, new MultiLangEnumBridge("用户登录ID", "OcbcDcMetaDataImpl_8","ebg-aqap-banks-ocbc-dc"), new MultiLangEnumBridge("银行提供", "OcbcDcMetaDataImpl_6","ebg-aqap-banks-ocbc-dc"),
                        "", false, false)
        );
    }

    /**
     * Service implementations registered for this bank version: balance, detail, payment, payment
     * pretreatment and payment query; a service class missing from this list is not part of the
     * bank version.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(BalanceImpl.class, DetailImpl.class, PaymentImpl.class,    PretreatmentImpl.class,
                CompanyPaymentQueryImpl.class);
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList();
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * Reports that the details of one account may span several currencies.
     */
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }

    /**
     * Fields whose combined values identify one detail row: the account number, JYRQ, JYSJ and
     * JYPZ, each compared as a string. The LinkedHashMap keeps this insertion order in the
     * returned rule.
     */
    public Map<String, String> getDetailUniqueRule() {
        Map<String, String> result = new LinkedHashMap(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("JYRQ", DetailUniqueTypeEnum.STRING.getType());
        result.put("JYSJ", DetailUniqueTypeEnum.STRING.getType());
        result.put("JYPZ", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

}
