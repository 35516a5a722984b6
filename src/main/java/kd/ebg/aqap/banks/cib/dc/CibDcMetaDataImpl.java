/*
 * Registers this bank's direct-connect version with the framework. It sets the connection basics,
 * the bank names, the login parameters a user fills in, the service classes offered and the
 * property config. CIB_DC_Packer reads CID, USERID and USERPASS from the request context under the
 * key constants defined here to sign each request message.
 */
package kd.ebg.aqap.banks.cib.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.services.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.QueryPayImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.banks.cib.dc.services.payment.salary.SalaryQueryPayImpl;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class CibDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * These are the keys the login parameters are stored under. CIB_DC_Packer reads the first
     * three by these exact strings, so renaming one breaks that lookup.
     */
    public static final String CID = "CID";
    public static final String USERID = "USERID";
    public static final String USERPASS = "USERPASS";
    public static final String FILE_PORT = "fileport";
    public static final String CONTRACT_PATH = "contractPath";

    @Override
    public void baseConfigInit() {
        // Messages go over HTTP, with the timeout set to 3 and UTF-8 encoding.
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("兴业银行", "CibDcMetaDataImpl_0", "ebg-aqap-banks-cib-dc"));
        setBankVersionID("CIB_DC");
        setBankShortName("CIB");
        setBankVersionName(ResManager.loadKDString("兴业银行直联版", "CibDcMetaDataImpl_1", "ebg-aqap-banks-cib-dc"));
        // The description and the key name reuse the resource key of the bank name, so all three
        // show the same localized text.
        setDescription(ResManager.loadKDString("兴业银行", "CibDcMetaDataImpl_0", "ebg-aqap-banks-cib-dc"));
        setKeyNames(Lists.newArrayList(ResManager.loadKDString("兴业银行", "CibDcMetaDataImpl_0", "ebg-aqap-banks-cib-dc")));
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // Declares the five login parameters in the order users see them. USERPASS is the only one
        // that passes an extra trailing flag, and CONTRACT_PATH is the only one whose fifth
        // argument is true.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CID, new MultiLangEnumBridge("企业客户号", "CibDcMetaDataImpl_2", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge("银行提供", "CibDcMetaDataImpl_3", "ebg-aqap-banks-cib-dc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(USERID, new MultiLangEnumBridge("用户名", "CibDcMetaDataImpl_4", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge("银行提供", "CibDcMetaDataImpl_3", "ebg-aqap-banks-cib-dc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(USERPASS, new MultiLangEnumBridge("用户密码", "CibDcMetaDataImpl_5", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge("银行提供", "CibDcMetaDataImpl_3", "ebg-aqap-banks-cib-dc"), "", false, false, true),
                BankLoginConfigUtil.getMlBankLoginConfig(FILE_PORT, new MultiLangEnumBridge("文件传输端口", "CibDcMetaDataImpl_6", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge("代发文件上传到前置机IP地址的此端口", "CibDcMetaDataImpl_7", "ebg-aqap-banks-cib-dc"), "", false, false),
                BankLoginConfigUtil.getMlBankLoginConfig(CONTRACT_PATH, new MultiLangEnumBridge("文件接收路径", "CibDcMetaDataImpl_8", "ebg-aqap-banks-cib-dc"),
                        new MultiLangEnumBridge("银行下发文件的存放目录", "CibDcMetaDataImpl_9", "ebg-aqap-banks-cib-dc"), "", false, true));
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The salarynew SalaryPaymentImpl is written fully qualified because its simple name
        // clashes with the imported salary SalaryPaymentImpl. The abstract allocation, company and
        // individual payment classes are not in this list.
        return Lists.newArrayList(PretreatmentImpl.class, QueryPayImpl.class, SalaryPaymentImpl.class, SalaryQueryPayImpl.class,
                kd.ebg.aqap.banks.cib.dc.services.payment.salarynew.SalaryPaymentImpl.class);
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // Empty lists mean no custom batch or detail serial number creators are registered.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is created on every call.
        return new BankBusinessConfig();
    }
}
