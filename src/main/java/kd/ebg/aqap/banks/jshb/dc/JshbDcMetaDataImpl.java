/*
 * Describes this bank connector to the framework: connection basics, display names, login and
 * front-proxy fields, the service classes for each transaction, the property config and the rule
 * for spotting duplicate statement lines. The framework calls these overrides to learn how to
 * reach the bank and which implementations to load. None of them keeps state beyond what the
 * setters store in the inherited template.
 */
package kd.ebg.aqap.banks.jshb.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.jshb.dc.balance.BalanceImpl;
import kd.ebg.aqap.banks.jshb.dc.detail.DetailImpl;
import kd.ebg.aqap.banks.jshb.dc.transfer.PretreatmentImpl;
import kd.ebg.aqap.banks.jshb.dc.transfer.salary.PaymentImpl;
import kd.ebg.aqap.banks.jshb.dc.transfer.salary.QueryPayImpl;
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

public class JshbDcMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {

    /**
     * Key of the customer-number login field defined in getBankLoginBanksConfig.
     */
    public static final String CORP_NO = "CORP_NO";

    public static final String UploadDir = "UploadDir";
    public static final String dataDir = "dataDir";
    public static final String frontProxy_port = "frontProxy_port";


    @Override
    public void baseConfigInit() {
        // The bank is reached over TCP with GB18030 text and a timeout of 3 in the template's
        // unit.
        setExchangeProtocol("TCP");
        setTimeOut(3);
        setCharSet("GB18030");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("晋商银行", "JshbDcMetaDataImpl_0", "ebg-aqap-banks-jshb-dc", new Object[0]));
        setBankVersionID("JSHB_DC");
        setBankShortName("JSHB");
        setBankVersionName(ResManager.loadKDString("晋商银行直联版", "JshbDcMetaDataImpl_1", "ebg-aqap-banks-jshb-dc", new Object[0]));
        setDescription(ResManager.loadKDString("晋商银行", "JshbDcMetaDataImpl_0", "ebg-aqap-banks-jshb-dc", new Object[0]));
        // An empty list is passed, so no key names are declared for this bank.
        setKeyNames(Lists.newArrayList());

    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        // There are two login fields. The first is the bank-issued customer number, stored under
        // CORP_NO. The second is testEnvTime; its description says it holds the bank test server's
        // date when that differs from the system date, that payment signing needs it, and that it
        // stays blank in production.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CORP_NO,
                        new MultiLangEnumBridge("客户号", "JshbDcMetaDataImpl_2", "ebg-aqap-banks-jshb-dc"),
                        new MultiLangEnumBridge("由银行提供", "JshbDcMetaDataImpl_3", "ebg-aqap-banks-jshb-dc"), "", false, false
                ),
                BankLoginConfigUtil.getMlBankLoginConfig("testEnvTime",
                        new MultiLangEnumBridge("银行测试系统日期", "JshbDcMetaDataImpl_6", "ebg-aqap-banks-jshb-dc"),
                        new MultiLangEnumBridge("银行测试服务器日期非当前系统日期，付款签名时需要，正式环境留空", "JshbDcMetaDataImpl_7", "ebg-aqap-banks-jshb-dc"),
                        "", false, true)
        );
    }

    @Override
    public List<BankLoginConfig> getFrontProxyConfig() {
        // The port defaults to the inherited port value and must be an integer no greater than
        // 65535. The protocol defaults to HTTP, and the timeout defaults to 5, which its label
        // gives in minutes.
        return Lists.newArrayList(BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_Port",
                new MultiLangEnumBridge("金蝶代理服务端口号", "JshbDcMetaDataImpl_4", "ebg-aqap-banks-jshb-dc"),
                new MultiLangEnumBridge("代理程序的服务端口号", "JshbDcMetaDataImpl_5", "ebg-aqap-banks-jshb-dc"),
                port, false, false).set2Integer().set2MaxValueNum(65535),
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxyProtocol",
                        new MultiLangEnumBridge("金蝶代理服务通讯协议", "JshbDcMetaDataImpl_8", "ebg-aqap-banks-jshb-dc"),
                        "HTTP",
                        true),
                BankLoginConfigUtil.getMlBankLoginConfig("frontProxy_timeOut",
                        new MultiLangEnumBridge("金蝶代理服务超时设置(单位：分钟)", "JshbDcMetaDataImpl_9", "ebg-aqap-banks-jshb-dc"),
                        "5"
                ).set2Integer());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // The salary and otherbank packages both define PaymentImpl and QueryPayImpl. The
        // otherbank pair is written with full names to keep the two sets apart.
        return Lists.newArrayList(BalanceImpl.class,
                DetailImpl.class,
                PaymentImpl.class,
                QueryPayImpl.class,
                kd.ebg.aqap.banks.jshb.dc.transfer.otherbank.PaymentImpl.class,
                kd.ebg.aqap.banks.jshb.dc.transfer.otherbank.QueryPayImpl.class,
                PretreatmentImpl.class
        );
    }

    @Override
    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        // No batch or detail sequence ID creators are supplied; both methods return empty lists.
        return Lists.newArrayList();
    }

    @Override
    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return Lists.newArrayList();
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // A new BankBusinessConfig is created on each call, carrying its two switches plus the
        // shared items.
        return new BankBusinessConfig();
    }

    @Override
    public Map<String, String> getDetailUniqueRule() {
        // LinkedHashMap keeps the insertion order. All five fields are compared as strings, so two
        // statement lines count as the same only when accNo, tr_acdt, host_serial_no, crdr_flag
        // and amt all match.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("tr_acdt", DetailUniqueTypeEnum.STRING.getType());
        result.put("host_serial_no", DetailUniqueTypeEnum.STRING.getType());
        result.put("crdr_flag", DetailUniqueTypeEnum.STRING.getType());
        result.put("amt", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }
}
