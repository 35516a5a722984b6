/*
 * Checks the global and per-bank switches before payment or query traffic, and scans payment
 * explanations for forbidden substrings. Each check tests the global switch first and the bank
 * switch only if it is on. The throwing variants raise a pre-check exception with a localized
 * message naming the bank by its first keyword, or its version ID if it has none. isPaymentAllowed
 * repeats the payment checks but logs and returns false, which suits callers such as
 * BankQueryPayTask that must not throw at that point.
 */
package kd.ebg.aqap.business.payment.utils;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.SystemPropertyConfig;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 提交银行查询付款权限校验帮助类
 */
public class AccessUtils {

    public static EBGLogger logger = EBGLogger.getInstance().getLogger(AccessUtils.class);

    /**
     * 校验支付权限
     */
    public static void checkPaymentAllowed(EBContext context) {
        String bankVersionID = context.getBankVersionID();
        // If the global switch is off, the bank switch is never consulted.
        boolean isPaymentAllowed = SystemPropertyConfig.PAYMENT_ALLOW.getCurrentValueAsBoolean();
        if (!isPaymentAllowed) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("支付通道已关闭，请在银企全局参数配置中开启'支付通道开关'后重新发起付款交易。",
                    "AccessUtils_0", "ebg-aqap-business"));
        }
        if (!BankPropertyConfig.isBankPayAllow(bankVersionID)) {
            // The version ID is shown when the bank has no keywords; otherwise the first keyword
            // is used.
            String bankName = bankVersionID;
            List<String> bankKeyWordList = BankKeyWordsService.getInstance().getKeyWords(bankVersionID);
            if (CollectionUtil.isNotEmpty(bankKeyWordList)) {
                bankName = bankKeyWordList.get(0);
            }
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString(
                    "%s的支付通道已关闭，请在银行参数配置中开启'银行支付通道开关'后重新发起付款交易。",
                    "AccessUtils_7", "ebg-aqap-business"), bankName));
        }
    }

    /**
     * 是否允许支付
     * @return true 允许, false 不允许
     */
    public static boolean isPaymentAllowed(EBContext context) {
        // Same order and conditions as checkPaymentAllowed, but nothing is thrown, so the caller
        // decides how to fail.
        String bankVersionID = context.getBankVersionID();
        boolean isPaymentAllowed = SystemPropertyConfig.PAYMENT_ALLOW.getCurrentValueAsBoolean();
        if (!isPaymentAllowed) {
            logger.info("支付通道已关闭，请在银企全局参数配置中开启'支付通道开关'后重新发起付款交易");
            return false;
        }
        if (!BankPropertyConfig.isBankPayAllow(bankVersionID)) {
            String bankName = bankVersionID;
            List<String> bankKeyWordList = BankKeyWordsService.getInstance().getKeyWords(bankVersionID);
            if (CollectionUtil.isNotEmpty(bankKeyWordList)) {
                bankName = bankKeyWordList.get(0);
            }
            logger.info(bankName + "的支付通道已关闭，请在银行参数配置中开启'银行支付通道开关'后重新发起付款交易");
            return false;
        }
        return true;
    }

    /**
     * 校验非支付权限
     */
    public static void checkQueryAllowed(EBContext context) {
        String bankVersionID = context.getBankVersionID();
        // Non-payment requests use their own global switch and a separate per-bank query switch,
        // independent of the payment ones.
        boolean isQueryAllowed = SystemPropertyConfig.NOT_PAYMENT_ALLOW.getCurrentValueAsBoolean();
        if (!isQueryAllowed) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("非支付通道已关闭，请在银企全局参数配置中开启'非支付通道开关'后重新发起请求。",
                    "AccessUtils_4", "ebg-aqap-business"));
        }
        if (!BankPropertyConfig.isBankQueryAllow(bankVersionID)) {
            String bankName = bankVersionID;
            List<String> bankKeyWordList = BankKeyWordsService.getInstance().getKeyWords(bankVersionID);
            if (CollectionUtil.isNotEmpty(bankKeyWordList)) {
                bankName = bankKeyWordList.get(0);
            }
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString(
                    "%s的非支付通道已关闭，请在银行参数配置中开启'银行非支付通道开关'后重新发起请求。",
                    "AccessUtils_8", "ebg-aqap-business"), bankName));
        }
    }

    public static void checkExplanationSpecialCharPool(String bankVersionID, List<String> explanations){
        // A null or empty explanation list, or a bank with no configured pool, means nothing is
        // checked.
        if (CollectionUtil.isNotEmpty(explanations)) {
            List<String> pools = BankPropertyConfig.getExplanationSpecialCharPool(bankVersionID);
            if (CollectionUtil.isNotEmpty(pools)) {
                for (String explanation : explanations) {
                    checkExplanationSpecialCharPool(pools, explanation);
                }
            }
        }
    }

    private static void checkExplanationSpecialCharPool(List<String> pools, String explanation) {
        for (String pool : pools) {
            // This is a plain substring match, and the first hit throws: pool ["#"] with
            // explanation "rent#3" fails, while null or empty explanations are skipped.
            if (StringUtils.isNotEmpty(explanation) && explanation.contains(pool)) {
                throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("提交银企失败，付款单内填写的摘要包含不规范的特殊字符信息；" +
                        "详情可以查看查询与支付-银行参数配置的付款摘要特殊字符池；", "AccessUtils_6", "ebg-aqap-business"));
            }
        }
    }

}
