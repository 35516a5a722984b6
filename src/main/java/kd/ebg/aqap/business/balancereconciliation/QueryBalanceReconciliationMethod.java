/*
 * Answers a query for the balance-reconciliation records of a list of accounts in one month and
 * currency, with one response entry per account. Where the bank supports it, records still waiting
 * on the bank are also handed to a status refresh. executeClientRequest validates the request and
 * loads the stored records, then sorts each record into an error entry, a stale-submission
 * failure, a refresh candidate or a plain copy. The request's account list is changed along the
 * way: each account matched to a record is removed, so the accounts left afterwards are the ones
 * no record matched, and they get error entries. Response entries come from the records as read
 * here, not from the refresh.
 */
package kd.ebg.aqap.business.balancereconciliation;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.business.balancereconciliation.atomic.IQueryBalanceReconciliation;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.QueryReconciliationUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationCommonUtil;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationResponseBody;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class QueryBalanceReconciliationMethod implements EBServiceMethod<QueryBalanceReconciliationRequest, QueryBalanceReconciliationResponse> {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBalanceReconciliationMethod.class);
    private BalanceReconciliationDetailRepository balanceDetailRepository = (BalanceReconciliationDetailRepository) SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);
    // 超过最大同步次数的记录，不再请求银行
    private static int maxQueryNum = 200;

    @Override
    public QueryBalanceReconciliationResponse executeClientRequest(QueryBalanceReconciliationRequest request, EBContext context) {
        // Access is checked before any validation, so a caller without query rights is rejected
        // even when the request is malformed.
        AccessUtils.checkQueryAllowed(context);
        String monthStr = request.getBody().getMonth();
        LocalDate month = ReconciliationCommonUtil.checkMonth(monthStr);
        List<BalanceReconciliation> balanceReconciliations = new ArrayList<>(16);
        String currency = request.getBody().getCurrency();
        if (StringUtils.isEmpty(currency)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("币别不允许为空", "QueryBalanceReconciliationMethod_0", "ebg-aqap-business"));
        }
        List<String> accNos = request.getBody().getAccNos();
        if (CollectionUtils.isEmpty(accNos)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号列表不允许为空", "QueryBalanceReconciliationMethod_1", "ebg-aqap-business"));
        }
        if (accNos.size() > 1000) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号笔数不能超过1000", "QueryBalanceReconciliationMethod_2", "ebg-aqap-business"));
        }
        // 检查在银企云维护的合法性
        // 银企云需要存在该账号
        List<BankAcnt> bankAcnts = ReconciliationCommonUtil.checkBankAcnts(accNos, balanceReconciliations, currency, monthStr);
        // 查询对应币别、月份、账号的余额对账记录
        List<BalanceReconciliationDetail> details = balanceDetailRepository.findByCurrencyAndMonthAndAccNos(currency, month, accNos);

        // An empty result aborts the whole request, so any entries already collected in
        // balanceReconciliations are discarded.
        if (CollectionUtils.isEmpty(details)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("账号列表在%s无可反馈的余额对账单记录",
                    "QueryBalanceReconciliationMethod_3", "ebg-aqap-business"), monthStr));
        }
        List<BalanceReconciliationDetail> queryDetails = new ArrayList<>(1);
        for (BalanceReconciliationDetail detail : details) {
            BalanceReconciliation balanceReconciliation;
            String accNo = detail.getAccNo();

            // Removing matched accounts leaves in accNos only those with no record, which the loop
            // after this one reports. List.remove drops just the first equal element, so an
            // account sent twice keeps one copy and also gets a no-record entry.
            accNos.remove(accNo);
            // Handle status "0" marks a record that has not been fed back, so there is no state to
            // synchronise. It gets an error entry, and the continue skips the field copy below.
            if ("0".equals(detail.getHandleStatus())) {
                String error = String.format(ResManager.loadKDString("账号%1$s在%2$s未反馈，无法同步反馈状态",
                        "QueryBalanceReconciliationMethod_4", "ebg-aqap-business"), accNo, monthStr);
                logger.info("检查到账号{}在{}未反馈，无法同步反馈状态，返回error", accNo, monthStr);
                balanceReconciliation = ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, error);
                balanceReconciliations.add(balanceReconciliation);
                continue;
            }
            // Records in any state other than SUBMITED or UNKNOWN are never sent to the bank;
            // among them, only PACKAGED ones are checked for a stalled submission.
            if (!(BalanceReconciliationState.SUBMITED.getId() == detail.getStatusId() || BalanceReconciliationState.UNKNOWN.getId() == detail.getStatusId())) {
                // Example: a PACKAGED record last updated at 10:00 is left alone at exactly 10:20
                // but is set to FAIL with the submit-timeout message once now passes 10:20. It is
                // saved at once, and the entry built below reads this same changed object.
                if (BalanceReconciliationState.PACKAGED.getId() == detail.getStatusId() && detail.getUpdateTime().plusMinutes(20).isBefore(LocalDateTime.now())) {
                    logger.info("检查到账号{}在{}状态为{}，但处理时间超过20分钟，置为反馈异常状态", accNo, monthStr, BalanceReconciliationState.PACKAGED.getCnName());
                    ReconciliationBusinessUtil.setBalanceReconciliationState(detail, BalanceReconciliationState.FAIL, "", ResManager.loadKDString("提交银行超时", "QueryBalanceReconciliationMethod_6", "ebg-aqap-business"));
                    balanceDetailRepository.updateAll(Collections.singletonList(detail));
                }
            } else {
                String statusName = BalanceReconciliationState.getEnumById(detail.getStatusId()).getCnName();
                // A record queried 200 or more times is still reported, but it is no longer added
                // to queryDetails.
                if (detail.getQueryNum() >= maxQueryNum) {
                    logger.info("检查到账号{}在{}状态为{}，但大于最大同步次数{}，不再请求银行", accNo, monthStr, statusName, maxQueryNum);
                } else {
                    logger.info("检查到账号{}在{}状态为{}，需请求银行同步反馈状态", accNo, monthStr, statusName);
                    queryDetails.add(detail);
                }
            }
            // 构造返回参数
            balanceReconciliation = buildBalanceReconciliation(detail);
            balanceReconciliations.add(balanceReconciliation);
        }
        if (CollectionUtils.isNotEmpty(accNos)) {
            for (String accNo : accNos) {
                BalanceReconciliation balanceReconciliation;
                String error = String.format(ResManager.loadKDString("账号%1$s在%2$s无余额对账单记录",
                        "QueryBalanceReconciliationMethod_5", "ebg-aqap-business"), accNo, monthStr);
                balanceReconciliation = ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, error);
                balanceReconciliations.add(balanceReconciliation);
                logger.info("检测到账号{}在{}无余额对账单记录，返回error", accNo, monthStr);
            }
        }
        // Only the first validated account's bank version decides whether a refresh happens, so
        // all of queryDetails is handed on or none of it is.
        boolean exitsQueryMethod = exitsQueryMethod(bankAcnts.get(0).getBankVersionId());
        if (exitsQueryMethod) {
            // Records are grouped by bank login before the hand-off; queryDetails may be empty
            // here and still reaches this call.
            Map<String, List<BalanceReconciliationDetail>> groupMap = ReconciliationCommonUtil.groupByBankLoginId(queryDetails);
            new QueryReconciliationUtil().async(groupMap);
        } else {
            logger.info("检测到银行版本{}在不存在同步余额对账状态方法，不做查询银行操作，直接返回数据库记录", bankAcnts.get(0).getBankVersionId());
        }
        QueryBalanceReconciliationResponseBody body = new QueryBalanceReconciliationResponseBody();
        body.setBalanceReconciliations(balanceReconciliations);
        return new QueryBalanceReconciliationResponse(body);
    }

    /**
     * Returns true when the bank bundle supplies an IQueryBalanceReconciliation implementation for
     * the version. A null result or any exception from the lookup counts as absent, so a failed
     * lookup only disables the refresh and does not fail the request.
     */
    private boolean exitsQueryMethod(String bankVersionID) {
        boolean exitsQueryMethod = true;
        try {
            IQueryBalanceReconciliation reconciliation = (IQueryBalanceReconciliation) BankBundleManager.getInstance().getImpl(bankVersionID, IQueryBalanceReconciliation.class, null);
            if (null == reconciliation) {
                exitsQueryMethod = false;
            }
        } catch (Exception ex) {
            exitsQueryMethod = false;
        }
        return exitsQueryMethod;
    }

    /**
     * Copies the stored fields into a response entry. The handle status string is parsed to an
     * int, so "1" becomes 1, and a non-numeric value throws NumberFormatException.
     */
    private BalanceReconciliation buildBalanceReconciliation(BalanceReconciliationDetail detail) {
        BalanceReconciliation balanceReconciliation;
        balanceReconciliation = new BalanceReconciliation();
        balanceReconciliation.setAccNo(detail.getAccNo());
        balanceReconciliation.setMonth(detail.getMonth());
        balanceReconciliation.setBalance(detail.getBalance());
        balanceReconciliation.setBankStatus(detail.getBankStatus());
        balanceReconciliation.setBankStatusMsg(detail.getBankStatusMsg());
        balanceReconciliation.setCheckStatus(detail.getCheckStatus());
        balanceReconciliation.setHandleStatus(Integer.parseInt(detail.getHandleStatus()));
        balanceReconciliation.setStatus(detail.getStatus());
        balanceReconciliation.setStatusName(detail.getStatusName());
        return balanceReconciliation;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Returns a fixed literal rather than a localized name.
     */
    public String bizName() {
        return "queryBalanceStatement";
    }

}
