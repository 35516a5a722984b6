/*
 * Registers one bank version with the payment framework by filling in the hooks of
 * FBEMetaDataTemplate and BankMetaDataCollector. baseConfigInit sets transport and character set,
 * and metaDataInit sets the display names and the version ID. The other overrides return the login
 * parameters, the service classes that do balance, detail and payment work, the extra business
 * properties from BankBusinessConfig, and the fields that tell one transaction detail from
 * another. The string constants are parameter keys, and two of them, ACCESSNUM and BusiNo, key the
 * login parameters returned below.
 */
package kd.ebg.aqap.banks.arcu.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.arcu.dc.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.arcu.dc.services.detail.DetailImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.MainQryPaymentImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.allocate.AllocPaymentImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.batchcollection.BtcCollectPaymentImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.batchpay.BtcPaymentImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.collection.CollectPaymentImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.foreign.ForeignPaymentImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.salary.QrySalPaymentImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.salary.SalPaymentImpl;
import kd.ebg.aqap.banks.arcu.dc.services.payment.sbank.SbankPaymentImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class ARCUDCMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    //自定义银行参数名称
    public static final String CORP_NO = "CORP_NO";

    public static final String OpNo = "OpNo";

    public static final String SIGNDATE = "signData";

    /**
     * The constant name differs from its value: the key is "password", and getBankLoginBanksConfig
     * registers it with set2password as the user password parameter.
     */
    public static final String ACCESSNUM = "password";

    /**
     * Key of the payroll agreement number login parameter, which its description says is needed
     * only when the salary interface B2EAgentPayeeSalary is used.
     */
    public static final String BusiNo = "BusiNo";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);

        /**
         * 编码类型：对应银行指定的编码
         */
        setCharSet("GBK");

    }

    /**
     * The name and description load the same resource key, ARCUDCMetaDataImpl_0, so both show the
     * same text. "ARCU_DC" is the version ID that identifies this bank version.
     */
    @Override
    public void metaDataInit() {

        /**
         * 银行名称
         */
        setBankName(ResManager.loadKDString("安徽农信社", "ARCUDCMetaDataImpl_0", "ebg-aqap-banks-arcu-dc",new Object[0]));

        /**
         * 银行版本ID
         */
        setBankVersionID("ARCU_DC");

        //简称
        setBankShortName("ARCU");

        //银行版本名称
        setBankVersionName(ResManager.loadKDString("安徽农信社直联版", "ARCUDCMetaDataImpl_1", "ebg-aqap-banks-arcu-dc",new Object[0]));

        /**
         * 银行描述
         */
        setDescription(ResManager.loadKDString("安徽农信社", "ARCUDCMetaDataImpl_0", "ebg-aqap-banks-arcu-dc",new Object[0]));

        /**
         * 账号&账户
         */
        setKeyNames(Lists.newArrayList());
    }

    /**
     * Returns two login parameters in this order: the user password, which has an empty third
     * argument, and the payroll agreement number, which has a description explaining when it is
     * needed. The two calls pass different argument lists to getMlBankLoginConfig.
     */
    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                //银行登录参数：用户密码
                BankLoginConfigUtil.getMlBankLoginConfig(
                        ACCESSNUM,
                        new MultiLangEnumBridge("用户密码", "ARCUDCMetaDataImpl_2", "ebg-aqap-banks-arcu-dc"),"",false
                        ,false).set2password(),
                BankLoginConfigUtil.getMlBankLoginConfig(BusiNo, new MultiLangEnumBridge("代发协议号", "ARCUDCMetaDataImpl_3", "ebg-aqap-banks-arcu-dc")
                        , new MultiLangEnumBridge("使用代发接口B2EAgentPayeeSalary时需要设置，代发协议号由客户跟银行签订代发协议后获得", "ARCUDCMetaDataImpl_4", "ebg-aqap-banks-arcu-dc"),"",false,true)

        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Each element is cast to raw Class so the Guava list converts to List<Class<? extends
        // IBankService>> without a generic type mismatch. Twelve service classes are listed.
        return Lists.newArrayList((Class)BalanceImpl.class,
                (Class)DetailImpl.class,
                (Class)AllocPaymentImpl.class,
                (Class)BtcCollectPaymentImpl.class,
                (Class)BtcPaymentImpl.class,
                (Class)CollectPaymentImpl.class,
                (Class)ForeignPaymentImpl.class,
                (Class)QrySalPaymentImpl.class,
                (Class)SalPaymentImpl.class,
                (Class)SbankPaymentImpl.class,
                (Class)MainQryPaymentImpl.class,
                (Class)PretreatmentImpl.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is built on each call; its items are static, so every instance
        // returns the same property definitions.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule(){
        // LinkedHashMap keeps the key order accNo, TrsDate, HostJnlNo, DCFlag, Amount, and every
        // field is typed STRING. Two details that agree on all five values, such as the same
        // account, date, host journal number, debit/credit flag and amount, match under this rule.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("TrsDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("HostJnlNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("DCFlag", DetailUniqueTypeEnum.STRING.getType());
        result.put("Amount", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
