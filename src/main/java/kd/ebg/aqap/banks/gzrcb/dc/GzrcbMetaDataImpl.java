/*
 * Describes the GZRCB direct-connect bank channel to the framework: its display names and version
 * ID, the front-end machine port, extra login and proxy fields, the service classes it provides,
 * its transport settings and the fields that make a transaction detail unique. The framework calls
 * these template and collector methods, and each call builds and returns a new list or map.
 */
package kd.ebg.aqap.banks.gzrcb.dc;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gzrcb.dc.service.balance.BalanceImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.detail.DetailImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.PretreatmentImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.income.IncomePayImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.income.IncomeQueryPayImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner.CompanyPayImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner.CompanyPayQueryImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary.SalaryQueryPayImpl;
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

public class GzrcbMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * These key strings are the same literals used in the login and proxy configuration below, so
     * code that reads values through these constants finds those entries.
     */
    public static final String CUSTOMNO = "customNo";
    public static final String USERNO = "userNo";
    public static final String frontProxy_Port = "proxy_port";
    public static final String TEST_TRANSDATE = "test_transDate";

    /**
     * Sets the bank's identity and front-end machine port, 8089 by default; the empty key name
     * list adds no key fields.
     */
    public void metaDataInit() {
        this.setBankName(ResManager.loadKDString("广州农商银行", "GzrcbMetaDataImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]));
        this.setBankVersionID("GZRCB_DC");
        this.setBankShortName("GZRCB");
        this.setBankVersionName(ResManager.loadKDString("广州农商银行直联版", "GzrcbMetaDataImpl_1", "ebg-aqap-banks-gzrcb-dc", new Object[0]));
        this.setDescription(ResManager.loadKDString("广州农商银行", "GzrcbMetaDataImpl_0", "ebg-aqap-banks-gzrcb-dc", new Object[0]));
        this.setPort(8089);
        this.setPortDesc(ResManager.loadKDString("前置机端口号,通常是8089", "GzrcbMetaDataImpl_2", "ebg-aqap-banks-gzrcb-dc", new Object[0]));
        // A new empty list is passed rather than null, so the key name list is empty but present.
        this.setKeyNames(Lists.newArrayList());
    }

    /**
     * Adds three bank login fields: core customer number, user number and a test system date. Only
     * customNo and test_transDate pass true as the last flag, and userNo passes false; all three
     * have an empty default. set2Date8 applies only to the test date entry.
     */
    public List<BankLoginConfig> getBankLoginExtraConfig() {
        return Lists.newArrayList(new BankLoginConfig[]{BankLoginConfigUtil.getMlBankLoginConfig("customNo", new MultiLangEnumBridge("核心客户号", "GzrcbMetaDataImpl_5", "ebg-aqap-banks-gzrcb-dc"), new MultiLangEnumBridge("银行提供,可空", "GzrcbMetaDataImpl_6", "ebg-aqap-banks-gzrcb-dc"), "", false, true), BankLoginConfigUtil.getMlBankLoginConfig("userNo", new MultiLangEnumBridge("用户号", "GzrcbMetaDataImpl_7", "ebg-aqap-banks-gzrcb-dc"), new MultiLangEnumBridge("银行提供", "GzrcbMetaDataImpl_8", "ebg-aqap-banks-gzrcb-dc"), "", false, false), BankLoginConfigUtil.getMlBankLoginConfig("test_transDate", new MultiLangEnumBridge("银行测试系统日期", "GzrcbMetaDataImpl_9", "ebg-aqap-banks-gzrcb-dc"), new MultiLangEnumBridge("银行测试系统日期，用于测试付款，正式环境留空格式", "GzrcbMetaDataImpl_10", "ebg-aqap-banks-gzrcb-dc"), "", false, true).set2Date8()});
    }

    /**
     * Adds one proxy field, the port of the proxy service, with the default "2302" filled in.
     */
    public List<BankLoginConfig> getFrontProxyConfig() {
        return Lists.newArrayList(new BankLoginConfig[]{BankLoginConfigUtil.getMlBankLoginConfig("proxy_port", new MultiLangEnumBridge("蓝鲸代理服务端口号", "GzrcbMetaDataImpl_3", "ebg-aqap-banks-gzrcb-dc"), new MultiLangEnumBridge("蓝鲸代理服务端口号，通常是2302", "GzrcbMetaDataImpl_4", "ebg-aqap-banks-gzrcb-dc"), "2302", false, false)});
    }

    /**
     * Eleven services are registered. CompanyPayImpl and CompanyPayQueryImpl exist in both the
     * inner and outer payment packages, so the imports cover the inner pair and the outer pair is
     * written with full package names.
     */
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(new Class[]{BalanceImpl.class, DetailImpl.class, IncomePayImpl.class, IncomeQueryPayImpl.class, CompanyPayImpl.class, CompanyPayQueryImpl.class, kd.ebg.aqap.banks.gzrcb.dc.service.payment.outer.CompanyPayImpl.class, kd.ebg.aqap.banks.gzrcb.dc.service.payment.outer.CompanyPayQueryImpl.class, SalaryPayImpl.class, SalaryQueryPayImpl.class, PretreatmentImpl.class});
    }

    /**
     * Returns an empty list, so this bank registers no batch sequence ID creator; the detail
     * creator method below does the same.
     */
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
     * Messages go over TCP and are encoded in GB18030; the timeout is set to 3.
     */
    public void baseConfigInit() {
        this.setExchangeProtocol("TCP");
        this.setTimeOut(3);
        this.setCharSet("GB18030");
    }

    /**
     * The five values together identify one detail record: account number followed by four bank
     * response fields. LinkedHashMap keeps them in insertion order, and every field is compared as
     * a string.
     */
    public Map<String, String> getDetailUniqueRule() {
        Map<String, String> result = new LinkedHashMap(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("JIOYRQ", DetailUniqueTypeEnum.STRING.getType());
        result.put("GUIYLS", DetailUniqueTypeEnum.STRING.getType());
        result.put("SERNUM", DetailUniqueTypeEnum.STRING.getType());
        result.put("DAYIJE", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }

    /**
     * Returning true reports that detail queries for this bank support more than one currency.
     */
    public boolean isDetailSupportMultiCurrency() {
        return true;
    }
}
