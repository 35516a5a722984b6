/*
 * Provides pre-checks and helpers shared by the reconciliation entry points. One check verifies
 * accounts against the current tenant, and another validates the month string. There is also a
 * grouping of details by bank login ID, and a builder for per-account error results.
 */
package kd.ebg.aqap.business.balancereconciliation.utils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * @Description 余额对账与同步余额对账服务入口的公用工具方法
 */
public class ReconciliationCommonUtil {

    private static EBGLogger logger = EBGLogger.getInstance().getLogger(ReconciliationCommonUtil.class);

    /**
     * 检查当前传入的账号在银企云是否存在可用账号
     *
     * @param accNos                  账号
     * @param balanceReconciliations  不存在账号的错误结果
     * @param currency                币别
     * @param month                   月份
     * @return 可用的银行账号
     */
    public static List<BankAcnt> checkBankAcnts(List<String> accNos, List<BalanceReconciliation> balanceReconciliations,
                                                String currency, String month) {
        // The lookup uses the tenant from the current EBContext, so a context must be set before
        // calling.
        List<BankAcnt> bankAcnts = new ArrayList<>(1);
        Iterator<String> iterator = accNos.iterator();
        while (iterator.hasNext()) {
            String accNo = iterator.next();
            BankAcnt acnt = BankAcntService.getInstance().selectEnableByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
            // An account that is unknown or not enabled gets an error result appended to the
            // caller's list. It is also removed in place from accNos, which must therefore support
            // removal. For example, with [A, B] where only B is enabled, accNos becomes [B], one
            // error is added for A, and B's account is returned.
            if (null == acnt) {
                balanceReconciliations.add(getBalanceReconciliation(accNo, currency,
                        month, ResManager.loadKDString("当前账号未在银企云维护或已删除", "ReconciliationCommonUtil_0", "ebg-aqap-business")));
                logger.info("检查到未维护的银行账号{}，返回error", accNo);
                iterator.remove();
                continue;
            }
            bankAcnts.add(acnt);
        }
        // When no account is found, the error results have already been appended before this
        // pre-check exception is thrown.
        if (bankAcnts.isEmpty()) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("传入的账号列表在银企云里均不存在。", "ReconciliationCommonUtil_1", "ebg-aqap-business"));
        }
        return bankAcnts;
    }

    /**
     * 根据前置机bankLoginId对数据分组
     *
     * @param details 反馈数据
     * @return 根据前置机分好组的反馈请求参数
     */
    public static Map<String, List<BalanceReconciliationDetail>> groupByBankLoginId(List<BalanceReconciliationDetail> details) {
        // HashMap grouping: the order of groups is unspecified, while order within a group follows
        // the input. Logins L1, L2, L1 give {L1: [d1, d3], L2: [d2]}, and a null login ID becomes
        // its own key.
        Map<String, List<BalanceReconciliationDetail>> result = new HashMap<>();
        for (BalanceReconciliationDetail detail : details) {
            // 根据bankLoginId去分组
            String bankLoginId = detail.getBankLoginID();
            if (result.get(bankLoginId) != null) {
                result.get(bankLoginId).add(detail);
            } else {
                List<BalanceReconciliationDetail> details1 = new ArrayList<>(1);
                details1.add(detail);
                result.put(bankLoginId, details1);
            }
        }
        return result;
    }

    /**
     * Builds the error entry returned for an account that cannot be reconciled.
     */
    public static BalanceReconciliation getBalanceReconciliation(String accNo, String currency, String monthStr, String error) {
        BalanceReconciliation balanceReconciliation = new BalanceReconciliation();
        balanceReconciliation.setError(error);
        balanceReconciliation.setAccNo(accNo);
        balanceReconciliation.setCurrency(currency);
        balanceReconciliation.setMonth(monthStr);
        return balanceReconciliation;
    }


    /**
     * 检查反馈月份
     *
     * @param month 月份
     * @return 月份解析后LocalDate
     */
    public static LocalDate checkMonth(String month) {
        // Empty input gets the empty-month error. Any parse failure is reported as a format error,
        // and the original exception is not attached.
        if (StringUtils.isEmpty(month)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("反馈月份不能为空", "ReconciliationCommonUtil_2", "ebg-aqap-business"));
        }
        try {
            return MonthUtil.parserMonth(month);
        } catch (Exception ex) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("反馈月份格式不正确", "ReconciliationCommonUtil_3", "ebg-aqap-business"));
        }
    }

}
