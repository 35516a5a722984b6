/*
 * Describes this bank version to the framework through overridden hooks. Those hooks set up the
 * transport (HTTP, a timeout of 3, UTF-8), the bank's names and version ID, and extra fields for
 * the signing service and the online-banking customer number. They also register the service
 * classes for balance, detail, same-bank and cross-bank payment, payment query, and payroll with
 * its query. Property items come from a new BankBusinessConfig, and getDetailUniqueRule names the
 * fields used to match detail records.
 */
package kd.ebg.aqap.banks.gxnx.cmp;

import com.google.common.collect.Lists;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.gxnx.cmp.services.balance.BalanceImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.detail.DetailImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.querypay.QueryPayImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.salary.QuerySalaryPayImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.banks.gxnx.cmp.services.payment.samebank.PayImpl;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public class GxrcuMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    /**
     * Key under which the customer number login field is registered in getBankLoginBanksConfig; it
     * is public static and not final.
     */
    public static String CUSTOM_NO = "custom_no";

    @Override
    public void baseConfigInit() {
        setExchangeProtocol("HTTP");
        setTimeOut(3);
        setCharSet("UTF-8");
    }

    @Override
    public void metaDataInit() {
        setBankName(ResManager.loadKDString("广西农信银行", "GxrcuMetaDataImpl_0", "ebg-aqap-banks-gxnx-cmp"));
        setBankVersionID("GXNX_CMP");
        setBankShortName("GXNX");
        setBankVersionName(ResManager.loadKDString("广西农信银行公网版", "GxrcuMetaDataImpl_1", "ebg-aqap-banks-gxnx-cmp"));
        setDescription(ResManager.loadKDString("广西农信银行", "GxrcuMetaDataImpl_0", "ebg-aqap-banks-gxnx-cmp"));
        // An empty key name list is set here.
        setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<BankLoginConfig> getBasicConfigSupplement() {
        // signPort has an empty default value, while signProtocol defaults to "HTTP" and has an
        // empty description; the two entries differ in their first boolean flag.
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig("signPort", new MultiLangEnumBridge("签名服务端口", "GxrcuMetaDataImpl_2", "ebg-aqap-banks-gxnx-cmp"), new MultiLangEnumBridge("签名服务端口", "GxrcuMetaDataImpl_2", "ebg-aqap-banks-gxnx-cmp"), "", false,false),
                BankLoginConfigUtil.getMlBankLoginConfig("signProtocol", new MultiLangEnumBridge("签名协议", "GxrcuMetaDataImpl_3", "ebg-aqap-banks-gxnx-cmp"), new MultiLangEnumBridge(), "HTTP", true,false)
        );
    }

    @Override
    public List<BankLoginConfig> getBankLoginBanksConfig() {
        return Lists.newArrayList(
                BankLoginConfigUtil.getMlBankLoginConfig(CUSTOM_NO, new MultiLangEnumBridge("网银客户号", "GxrcuMetaDataImpl_4", "ebg-aqap-banks-gxnx-cmp"), new MultiLangEnumBridge("网银客户号", "GxrcuMetaDataImpl_4", "ebg-aqap-banks-gxnx-cmp"), "", false,false)
        );
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        // Two classes named PayImpl are registered, so the cross-bank one is written with its full
        // package name to tell it apart from the imported same-bank PayImpl.
        return Lists.newArrayList(
                BalanceImpl.class,
                DetailImpl.class,// 注册明细接口
                PayImpl.class,//注册支付接口
                kd.ebg.aqap.banks.gxnx.cmp.services.payment.diffbank.PayImpl.class,//注册跨行支付接口
                QueryPayImpl.class,//注册支付结果查询接口
                SalaryPayImpl.class,//注册代发接口
                QuerySalaryPayImpl.class// 注册批量代发查询
        );
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        // Each call returns a new BankBusinessConfig instance.
        return new BankBusinessConfig();
    }

    /**
     * 明细查询合单
     * 指定使用字段规则
     * 需要根据对应字段设置
     */
    public Map<String, String> getDetailUniqueRule() {
        // A LinkedHashMap keeps insertion order, so the rule's fields come out as accNo,
        // transferDate, hostSeqNb, each matched as a string type.
        Map<String, String> result = new LinkedHashMap<>(16);
        result.put("accNo", DetailUniqueTypeEnum.STRING.getType());
        result.put("transferDate", DetailUniqueTypeEnum.STRING.getType());
        result.put("hostSeqNb", DetailUniqueTypeEnum.STRING.getType());
        return result;
    }


}
