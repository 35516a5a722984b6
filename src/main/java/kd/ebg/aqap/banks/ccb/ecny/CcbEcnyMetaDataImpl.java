/*
 * Describes the CCB_ECNY digital RMB plugin to the framework. It sets the connection settings
 * (TCP, a timeout of 3 and the GB18030 charset) and the display names. It also supplies the three
 * login fields, the service and batch sequence classes, the property config, and the field rules
 * for detail numbers and detail uniqueness keys. The framework template calls the init and getter
 * methods, and this class only supplies the values. The login keys equal the constants that
 * CCB_DC_Packer reads back from the request context for every request header, so the two sets must
 * stay in step.
 */
package kd.ebg.aqap.banks.ccb.ecny;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.ccb.ecny.services.ecny.balance.TodayBalanceImpl;
import kd.ebg.aqap.banks.ccb.ecny.services.ecny.detail.TodayDetailImpl;
import kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe.PaymentImpl;
import kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.etoe.QueryPaymentImpl;
import kd.ebg.aqap.banks.ccb.ecny.services.payment.CCB_DC_BankBatchSeqIdCreator;
import kd.ebg.aqap.banks.ccb.ecny.services.payment.PretreatmentImpl;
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

public class CcbEcnyMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector{

    /**
     * These are the keys under which the three login values are stored. They are the same strings
     * as CUST_ID, USER_ID and CIPH in CCB_DC_Constants, which the packer uses to read the values
     * back.
     */
    public static final String CUST_ID = "CUST_ID";
    public static final String USER_ID = "USER_ID";
    public static final String CIPH = "PASSWORD";


    @Override
    public void baseConfigInit() {
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        //银行插件的名字
        setBankName(ResManager.loadKDString("中国建设银行", "CcbEcnyMetaDataImpl_0", "ebg-aqap-banks-ccb-ecny", new Object[0]));
        //版本标识
        setBankVersionID("CCB_ECNY");
        setBankShortName("CCB");
        //这个插件版本的名字
        setBankVersionName(ResManager.loadKDString("中国建设银行数字人民币外联版", "CcbEcnyMetaDataImpl_1", "ebg-aqap-banks-ccb-ecny", new Object[0]));
        //插件描述
        setDescription(ResManager.loadKDString("中国建设银行数字人民币外联版", "CcbEcnyMetaDataImpl_1", "ebg-aqap-banks-ccb-ecny", new Object[0]));
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        //客户号、操作员号、操作员密码三个字段
        return Lists.newArrayList(
                //客户号
                BankLoginConfigUtil.getMlBankLoginConfig(CUST_ID, new MultiLangEnumBridge("网银客户号", "CcbEcnyMetaDataImpl_2", "ebg-aqap-banks-ccb-ecny"), new MultiLangEnumBridge(
                        "标识企业身份，与网银的客户号一致", "CcbEcnyMetaDataImpl_3", "ebg-aqap-banks-ccb-ecny"), "", false, false),
                //操作员号
                BankLoginConfigUtil.getMlBankLoginConfig(USER_ID, new MultiLangEnumBridge("操作员号", "CcbEcnyMetaDataImpl_4", "ebg-aqap-banks-ccb-ecny"), new MultiLangEnumBridge("用户号/操作员号/提交人号/审核IC卡的卡号", "CcbEcnyMetaDataImpl_5", "ebg-aqap-banks-ccb-ecny"), "", false, false),
                //操作员密码
                BankLoginConfigUtil.getMlBankLoginConfig(CIPH, new MultiLangEnumBridge("操作员密码", "CcbEcnyMetaDataImpl_6", "ebg-aqap-banks-ccb-ecny"), new MultiLangEnumBridge("密码", "CcbEcnyMetaDataImpl_7", "ebg-aqap-banks-ccb-ecny"), "", false, false, true)
        );
    }

    @Override
    public boolean isSupportExclusiveBankLogin() {
        return true;
    }

    /**
     * 这个插件包含的业务实现类，以类为单位
     */
    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Three registered classes share the simple name PaymentImpl. The withdrawal and recharge
        // ones are therefore written fully qualified so they are not confused with the imported
        // etoe PaymentImpl.
        return Lists.newArrayList(PretreatmentImpl.class, PaymentImpl.class, QueryPaymentImpl.class, kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.withdrawal.PaymentImpl.class,
                kd.ebg.aqap.banks.ccb.ecny.services.ecny.payment.recharge.PaymentImpl.class,
                TodayBalanceImpl.class,
                TodayDetailImpl.class);
    }

    /**
     * 批次流水号生成器
     */
    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return Lists.newArrayList(CCB_DC_BankBatchSeqIdCreator.class);
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    /**
     * 明细编号规则，默认规则下各字段同名映射
     */
    @Override
    public Map<String, Map<String, String>> getDetailNoRule() {
        Map<String, Map<String, String>> allMap = new HashMap<>(16);
        Map<String, String> datas = new HashMap<>(16);
        datas.put("accNo", "accNo");
        datas.put("oppAccNo", "oppAccNo");
        datas.put("transDate", "transDate");
        datas.put("Amount", "Amount");
        datas.put("cdFlag", "cdFlag");
        datas.put("serialNo", "serialNo");

        allMap.put("default", datas);
        return allMap;
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // Entries are combined in insertion order: accNo, TRANDATE, DET_NO, TRAN_FLOW, all typed
        // as strings. Moving one put changes the composed uniqueness key.
        Map<String, String> uniqueRule = new LinkedHashMap<>(16);//这个Map必须是有序的，因为组合的时候顺序可能会有影响
        uniqueRule.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        uniqueRule.put("TRANDATE", DetailUniqueTypeEnum.STRING.getType());
        uniqueRule.put("DET_NO", DetailUniqueTypeEnum.STRING.getType());
        uniqueRule.put("TRAN_FLOW", DetailUniqueTypeEnum.STRING.getType());
        return uniqueRule;
    }

}
