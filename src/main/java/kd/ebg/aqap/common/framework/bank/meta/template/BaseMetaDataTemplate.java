/*
 * Provides a base for bank metadata collectors in which most getters return null and the init
 * hooks do nothing, leaving subclasses to override them. Its one working method builds three
 * integer lock-count login settings, and only the first setting's default can be changed, through
 * a JVM system property named after the bank version.
 */
package kd.ebg.aqap.common.framework.bank.meta.template;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataInfo;
import kd.ebg.aqap.common.framework.bank.meta.BankVersionMetaInfo;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.egf.common.framework.bank.api.IBankBatchSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankDetailSeqIDCreator;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.egf.common.framework.conf.BankLoginConfigUtil;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;
import kd.ebg.egf.common.model.bank.login.BankLoginConfig;

public abstract class BaseMetaDataTemplate extends BankMetaDataInfo implements BankMetaDataCollector {


    /**
     * This getter and each one below it through getPropertyConfig return null rather than an empty
     * list, so callers of a getter that is not overridden receive null.
     */
    public BankVersionMetaInfo getBankVersionMetaInfo() {
        return null;
    }

    public List<BankLoginConfig> getBankLoginConfig() {
        return null;
    }

    public List<Class<? extends IBankService>> getBizImplClasses() {
        return null;
    }

    public List<Class<? extends IBankBatchSeqIDCreator>> getBatchSeqIDClasses() {
        return null;
    }

    public List<Class<? extends IBankDetailSeqIDCreator>> getDetailSeqIDClasses() {
        return null;
    }

    public BankPropertyConfig getPropertyConfig() {
        return null;
    }

    /**
     * This hook and metaDataInit have empty bodies.
     */
    public void baseConfigInit() {

    }

    public void metaDataInit() {

    }

    /**
     * Builds three settings, for query/payment, receipt and note lock counts, each limited to
     * integers from 1 to 50. Only leaseNum takes its default from getDefaultLockNum, and the other
     * two are fixed at "1". The inherited isConcurrentCountReadonly decides whether each one is
     * editable.
     */
    public List<BankLoginConfig> getConcurrencyConfig() {
        String defaultLockNum = getDefaultLockNum();
        return Lists.newArrayList(// 锁的数量加配置
                BankLoginConfigUtil.getMlBankLoginConfig("leaseNum",
                                new MultiLangEnumBridge("查询与支付并发锁数量", "BaseMetaDataTemplate_1", "ebg-aqap-common"),
                                new MultiLangEnumBridge("默认1，查询与支付业务的前置机连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，并发锁数量之和不能超出最大值，重启服务生效。", "BaseMetaDataTemplate_4", "ebg-aqap-common"),
                                defaultLockNum, isConcurrentCountReadonly, false).set2Integer()
                        .set2MinValueNum(1).set2MaxValueNum(50),
                BankLoginConfigUtil.getMlBankLoginConfig("receipt_leaseNum",
                                new MultiLangEnumBridge("回单并发锁数量", "BaseMetaDataTemplate_2", "ebg-aqap-common"),
                                new MultiLangEnumBridge("默认1，电子回单业务的前置机连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，并发锁数量之和不能超出最大值，重启服务生效。", "BaseMetaDataTemplate_5", "ebg-aqap-common"),
                                "1", isConcurrentCountReadonly, false).set2Integer()
                        .set2MinValueNum(1).set2MaxValueNum(50),
                BankLoginConfigUtil.getMlBankLoginConfig("note_leaseNum",
                                new MultiLangEnumBridge("电票并发锁数量", "BaseMetaDataTemplate_3", "ebg-aqap-common"),
                                new MultiLangEnumBridge("默认1，电票业务的前置机连接并发数设置，设置之前必须向银行确认当前前置机版本支持的并发访问线程最大数，并发锁数量之和不能超出最大值，重启服务生效。","BaseMetaDataTemplate_6","ebg-aqap-common"),
                                "1", isConcurrentCountReadonly, false).set2Integer()
                        .set2MinValueNum(1).set2MaxValueNum(50));
    }

    /**
     * Long.getLong returns null when the system property is missing or is not a valid long. For
     * bankVersionID "X" with -DX_concurrentCount=4, the result is "4", and it is "1" otherwise;
     * this method does not check the 1–50 range.
     */
    private String getDefaultLockNum() {
        String key = bankVersionID + "_concurrentCount";
        Long value = Long.getLong(key);
        return value == null ? "1" : value.toString();
    }
}
