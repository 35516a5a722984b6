/*
 * Serves a one-month current-account statement request: it validates the month, currency and
 * account list, splits the accounts returned by the checking helper by bank login, and queues one
 * background download per login. It does not wait for those downloads. It returns one entry per
 * statement row already stored for the month, plus a "submitted, check later" entry for each
 * requested account that had no stored row. The result list is handed to the account-checking
 * helper before any stored rows are added to it.
 */
package kd.ebg.aqap.business.balancereconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.business.balancereconciliation.task.BalanceStatementTask;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationCommonUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationSyncPeriod;
import kd.ebg.aqap.business.payment.pool.EBThreadPools;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceStatementRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceStatementResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceStatementResponseBody;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 活期对账单下载：按前置机把账号该月的对账单下载（BalanceStatementTask）排入线程池，并返回库中已有的该月对账单
 */
public class BalanceStatementMethod implements EBServiceMethod<BalanceStatementRequest, BalanceStatementResponse> {

    /**
     * Used as both the business and sub-business name of the background context, and returned by
     * bizName.
     */
    private static final String BIZ_TYPE = "balanceStatement";
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceStatementMethod.class);

    @Override
    public BalanceStatementResponse executeClientRequest(BalanceStatementRequest request, EBContext context) {
        AccessUtils.checkQueryAllowed(context);
        String monthStr = request.getBody().getMonth();
        LocalDate month = ReconciliationCommonUtil.checkMonth(monthStr);
        String currency = request.getBody().getCurrency();
        if (StringUtils.isEmpty(currency)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("币别不允许为空", "BalanceStatementMethod_0", "ebg-aqap-business"));
        }
        if (CollectionUtils.isEmpty(request.getBody().getAccNos())) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号列表不允许为空", "BalanceStatementMethod_1", "ebg-aqap-business"));
        }
        // Caps one request at 1000 accounts; exactly 1000 is accepted.
        if (request.getBody().getAccNos().size() > 1000) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号笔数不能超过1000", "BalanceStatementMethod_2", "ebg-aqap-business"));
        }
        // Copied because accounts are removed from this list below as stored rows are found; the
        // request body's own list stays as it was.
        List<String> accNos = new ArrayList<>(request.getBody().getAccNos());
        List<BalanceReconciliation> result = new ArrayList<>(accNos.size());
        List<BankAcnt> acnts = ReconciliationCommonUtil.checkBankAcnts(accNos, result, currency, monthStr);

        // One group per bank login ID, so each login gets its own pool and task. For example,
        // accounts A and B on login L1 and C on L2 give two submissions.
        Map<String, List<BankAcnt>> groupMap = acnts.stream().collect(Collectors.groupingBy(BankAcnt::getBankLoginId));
        for (Map.Entry<String, List<BankAcnt>> entry : groupMap.entrySet()) {
            submit(entry.getKey(), entry.getValue(), currency, month, context);
        }

        BalanceReconciliationDetailRepository repository = SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);
        // Queried with every requested account, not only those queued for download.
        for (BalanceReconciliationDetail detail : repository.findByCurrencyAndMonthAndAccNos(currency, month, accNos)) {
            // List.remove(Object) drops the first matching account number. Accounts still left
            // afterwards have no stored row for this month.
            accNos.remove(detail.getAccNo());
            BalanceReconciliation statement = ReconciliationCommonUtil.getBalanceReconciliation(detail.getAccNo(), currency, monthStr, "");
            statement.setBalance(detail.getBalance());
            statement.setCheckStatus(detail.getCheckStatus());
            // A blank stored handle status maps to 0. Any other value must be numeric, or parseInt
            // throws NumberFormatException and the whole request fails.
            statement.setHandleStatus(StringUtils.isEmpty(detail.getHandleStatus()) ? 0 : Integer.parseInt(detail.getHandleStatus()));
            statement.setStatus(detail.getStatus());
            statement.setStatusName(detail.getStatusName());
            statement.setBankStatus(detail.getBankStatus());
            statement.setBankStatusMsg(detail.getBankStatusMsg());
            result.add(statement);
        }
        // Each remaining account gets a placeholder carrying the "submitted, check later" message.
        // For example, if A and B were requested and only A had a stored row, B gets the message.
        for (String accNo : accNos) {
            result.add(ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, String.format(ResManager.loadKDString(
                    "账号%1$s在%2$s暂无余额对账单记录，已提交银行下载，请稍后再查", "BalanceStatementMethod_3", "ebg-aqap-business"), accNo, monthStr)));
        }
        BalanceStatementResponseBody body = new BalanceStatementResponseBody();
        body.setBalanceReconciliations(result);
        return new BalanceStatementResponse(body);
    }

    /**
     * Builds a fresh scheduled context for the background task, copying tenant, sequence and log
     * IDs from the caller's context, then queues one BalanceStatementTask covering every account
     * of this login. The bank version comes from the first account, so the group must be
     * non-empty; groupingBy never produces an empty group.
     */
    private void submit(String bankLoginID, List<BankAcnt> acnts, String currency, LocalDate month, EBContext old) {
        EBContext context = EBContext.builder().createTime(System.currentTimeMillis()).customID(old.getCustomID())
                .bizName(BIZ_TYPE).subBizName(BIZ_TYPE).bankVersionID(acnts.get(0).getBankVersionId()).bankLoginID(bankLoginID)
                .bizSeqID(old.getBizSeqID()).requestSeqID(old.getRequestSeqID())
                .logBizSeqID(old.getLogBizSeqID()).logRequestSeqID(old.getLogRequestSeqID())
                .loggerBatchNo(old.getLogger_batch_no()).loggerDetailNo(old.getLogger_detail_no()).loggerBankNo(old.getLogger_bank_no())
                .schedule(true).build();
        // The context gets an account with an empty number rather than any one of the grouped
        // accounts.
        BankAcnt bankAcnt = new BankAcnt();
        bankAcnt.setAccNo("");
        context.setBankAcnt(bankAcnt);
        List<ReconciliationSyncPeriod> periods = new ArrayList<>(acnts.size());
        for (BankAcnt acnt : acnts) {
            ReconciliationSyncPeriod period = new ReconciliationSyncPeriod();
            period.setAccNo(acnt.getAccNo());
            period.setCurrency(currency);
            // Start and end are the same date returned by checkMonth, so each period covers only
            // the requested month.
            period.setStartDate(month);
            period.setEndDate(month);
            periods.add(period);
        }
        logger.info("活期对账单下载提交线程池（{},{}），账号数{}", old.getCustomID(), bankLoginID, periods.size());
        // The returned future is not kept, so download results and failures never reach this
        // response. The pool is chosen by tenant and login.
        EBThreadPools.getBalanceStatementThreadPool(old.getCustomID(), bankLoginID).submit(new BalanceStatementTask(periods, context));
    }

    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BIZ_TYPE;
    }
}
