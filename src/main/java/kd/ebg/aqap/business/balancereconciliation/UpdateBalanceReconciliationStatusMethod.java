/*
 * Lets a caller mark a month's balance-reconciliation records in one currency as fed back through
 * another channel, but only for records not yet fed back. executeClientRequest validates the
 * request, and checkBankAcnts drops accounts unknown to the customer from the request list. It
 * then loads the stored records, moves each unhandled record to the OTHER state and refuses
 * records already handled. Status entries come in a fixed order: unknown accounts first, then one
 * per loaded record, then accounts with no record. Changed records are written in one new
 * transaction only after all entries are built, so a write failure throws instead of returning
 * them.
 */
package kd.ebg.aqap.business.balancereconciliation;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationCommonUtil;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatus;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusResponseBody;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;

public class UpdateBalanceReconciliationStatusMethod implements EBServiceMethod<UpdateBalanceReconciliationStatusRequest, UpdateBalanceReconciliationStatusResponse> {
    private static EBGLogger logger = EBGLogger.getInstance().getLogger(UpdateBalanceReconciliationStatusMethod.class);
    private BalanceReconciliationDetailRepository balanceDetailRepository = (BalanceReconciliationDetailRepository) SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);

    @Override
    public UpdateBalanceReconciliationStatusResponse executeClientRequest(UpdateBalanceReconciliationStatusRequest request, EBContext context) {
        // Access is checked before anything in the body is read.
        AccessUtils.checkQueryAllowed(context);
        String monthStr = request.getBody().getMonth();
        LocalDate month = ReconciliationCommonUtil.checkMonth(monthStr);

        List<String> accNos = request.getBody().getAccNos();
        if (CollectionUtils.isEmpty(accNos)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号列表不允许为空", "UpdateBalanceReconciliationStatusMethod_0", "ebg-aqap-business"));
        }
        if (accNos.size() > 1000) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号笔数不能超过1000", "UpdateBalanceReconciliationStatusMethod_1", "ebg-aqap-business"));
        }
        String currency = request.getBody().getCurrency();
        if (StringUtils.isEmpty(currency)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("币别不允许为空", "UpdateBalanceReconciliationStatusMethod_2", "ebg-aqap-business"));
        }
        // A blank status is caught here with its own message; the next check then rejects any
        // value other than the English name of OTHER.
        if (StringUtils.isEmpty(request.getBody().getStatus())) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("对账状态不允许为空", "UpdateBalanceReconciliationStatusMethod_3", "ebg-aqap-business"));
        }
        if (!BalanceReconciliationState.OTHER.getEnName().equals(request.getBody().getStatus())) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("仅允许修改为其他途径反馈状态", "UpdateBalanceReconciliationStatusMethod_4", "ebg-aqap-business"));
        }
        List<UpdateBalanceReconciliationStatus> statuses = new ArrayList<>(1);
        // 检查在银企云维护的合法性
        // 银企云需要存在该账号
        checkBankAcnts(accNos, statuses, currency, monthStr);
        // 查询对应币别、月份、账号的余额对账记录
        List<BalanceReconciliationDetail> details = balanceDetailRepository.findByCurrencyAndMonthAndAccNos(currency, month, accNos);
        // If no record matches, the whole request fails, and the error entries for unknown
        // accounts are dropped with it.
        if (CollectionUtils.isEmpty(details)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("账号列表在%s无可反馈的余额对账单记录",
                    "UpdateBalanceReconciliationStatusMethod_5", "ebg-aqap-business"), monthStr));
        }
        List<BalanceReconciliationDetail> handleDetails = new ArrayList<>(1);
        for (BalanceReconciliationDetail detail : details) {
            String accNo = detail.getAccNo();
            // Matched accounts are removed so that accNos ends up holding only accounts without a
            // record. Only the first equal element is removed, so a duplicated account also gets a
            // no-record entry.
            accNos.remove(accNo);
            // The entry starts with an empty error, which stays empty on success.
            String error = "";
            // 构造返回参数
            UpdateBalanceReconciliationStatus status = getUpdateBalanceReconciliationStatus(accNo, currency, monthStr, error);
            // Example: a record with handle status "0" becomes "1", moves to OTHER, takes the
            // caller's operator and reason, and is queued for saving. A record with any other
            // handle status is left unchanged, and its entry carries the already-fed-back error.
            if ("0".equals(detail.getHandleStatus())) {
                detail.setHandleStatus("1");
                ReconciliationBusinessUtil.updateBalanceReconciliationState(detail, BalanceReconciliationState.OTHER);
                detail.setOperator(request.getBody().getOperator());
                detail.setReason(request.getBody().getUpdateReason());
                handleDetails.add(detail);
                status.setStatus(BalanceReconciliationState.OTHER.getEnName());
            } else {
                error = String.format(ResManager.loadKDString("账号%1$s在%2$s已反馈，状态修改失败",
                        "UpdateBalanceReconciliationStatusMethod_6", "ebg-aqap-business"), accNo, monthStr);
                logger.info("检查到账号{}在{}已反馈，返回error", accNo, monthStr);
                status.setError(error);
            }
            statuses.add(status);
        }
        // Accounts still listed had no record for the month and currency, so each gets an error
        // entry.
        if (CollectionUtils.isNotEmpty(accNos)) {
            for (String accNo : accNos) {
                UpdateBalanceReconciliationStatus status;
                String error = String.format(ResManager.loadKDString("账号%1$s在%2$s无余额对账单记录",
                        "UpdateBalanceReconciliationStatusMethod_7", "ebg-aqap-business"), accNo, monthStr);
                status = getUpdateBalanceReconciliationStatus(accNo, currency, monthStr, error);
                statuses.add(status);
                logger.info("检测到账号{}在{}无余额对账单记录，返回error", accNo, monthStr);
            }
        }
        // With an empty list nothing is written and no transaction is opened.
        saveBalanceReconciliationDetails(handleDetails);
        UpdateBalanceReconciliationStatusResponseBody body = new UpdateBalanceReconciliationStatusResponseBody();
        body.setDetails(statuses);
        return new UpdateBalanceReconciliationStatusResponse(body);
    }

    /**
     * Saves inside a transaction from TX.requiresNew, which is separate from any caller
     * transaction. On failure it marks the transaction for rollback and rethrows a service
     * exception carrying the cause. The handle is closed in finally, and any close error is
     * swallowed so it cannot replace the original exception.
     */
    private void saveBalanceReconciliationDetails(List<BalanceReconciliationDetail> details) {
        if (CollectionUtils.isNotEmpty(details)) {
            TXHandle h = TX.requiresNew();
            try {
                balanceDetailRepository.updateAll(details);
            } catch (Exception ex) {
                h.markRollback();
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("修改状态记录写入数据库出现异常",
                        "UpdateBalanceReconciliationStatusMethod_8", "ebg-aqap-business"), ex);
            } finally {
                try {
                    h.close();
                } catch (Throwable e) {
                    //ignore
                }
            }
        }
    }

    /**
     * Walks accNos with an explicit iterator so that unknown accounts can be removed in place.
     * Each account is looked up as an enabled account under the customer ID from
     * EBContext.getContext(). Missing accounts get an error entry in details, and if none are
     * found the request fails. Example: for ["A","B"] with only B maintained, accNos becomes
     * ["B"], details holds A's error, and B's account is returned.
     */
    public List<BankAcnt> checkBankAcnts(List<String> accNos, List<UpdateBalanceReconciliationStatus> details, String currency, String month) {
        List<BankAcnt> bankAcnts = new ArrayList<>(1);
        for (Iterator<String> iterator = accNos.iterator(); iterator.hasNext(); ) {
            String accNo = iterator.next();
            BankAcnt acnt = BankAcntService.getInstance().selectEnableByCustomIDAndAccNo(accNo, EBContext.getContext().getCustomID());
            if (null == acnt) {
                details.add(getUpdateBalanceReconciliationStatus(accNo, currency, month, ResManager.loadKDString("当前账号未在银企云维护或已删除",
                        "UpdateBalanceReconciliationStatusMethod_9", "ebg-aqap-business")));
                logger.info("检查到未维护的银行账号{}，返回error", accNo);
                iterator.remove();
            } else {
                bankAcnts.add(acnt);
            }
        }
        if (bankAcnts.isEmpty()) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("传入的账号列表在银企云里均不存在。", "UpdateBalanceReconciliationStatusMethod_10", "ebg-aqap-business"));
        }
        return bankAcnts;
    }

    /**
     * Builds an entry with no status set; the caller sets the status only on success.
     */
    private UpdateBalanceReconciliationStatus getUpdateBalanceReconciliationStatus(String accNo, String currency, String month, String error) {
        UpdateBalanceReconciliationStatus updateBalanceReconciliationStatus = new UpdateBalanceReconciliationStatus();
        updateBalanceReconciliationStatus.setError(error);
        updateBalanceReconciliationStatus.setAccNo(accNo);
        updateBalanceReconciliationStatus.setCurrency(currency);
        updateBalanceReconciliationStatus.setMonth(month);
        return updateBalanceReconciliationStatus;
    }

    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Unlike the query method, this returns a localized display name.
     */
    public String bizName() {
        return ResManager.loadKDString("批量修改余额对账状态", "UpdateBalanceReconciliationStatusMethod_11", "ebg-aqap-business");
    }

}
