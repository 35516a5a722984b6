/*
 * Accepts a client's monthly balance reconciliation feedback for one currency and up to 1000
 * accounts and returns one result entry per account outcome. After checking access, month,
 * currency and the account list, it loads the stored reconciliation details and sorts each one
 * into an error (already packaged or submitted, finished, handled elsewhere, or locked by a
 * concurrent run) or an accepted entry marked packaged. A cache key per account, currency and
 * month acts as a ten-minute lock against repeated submissions. Accounts left without a detail get
 * their own error entry, and accepted details are saved in a new transaction, grouped by bank
 * login ID and passed to asynchronous processing.
 */
package kd.ebg.aqap.business.balancereconciliation;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.util.CollectionUtils;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationBusinessUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationCommonUtil;
import kd.ebg.aqap.business.balancereconciliation.utils.ReconciliationUtil;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationResponse;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationResponseBody;
import kd.ebg.aqap.common.model.BalanceReconciliationDetail;
import kd.ebg.aqap.common.model.repository.BalanceReconciliationDetailRepository;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BalanceReconciliationMethod implements EBServiceMethod<BalanceReconciliationRequest, BalanceReconciliationResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceReconciliationMethod.class);

    private BalanceReconciliationDetailRepository balanceDetailRepository;

    /**
     * The repository is fetched from the Spring context, so this class only works once that
     * context is up.
     */
    public BalanceReconciliationMethod() {
        this.balanceDetailRepository = (BalanceReconciliationDetailRepository) SpringContextUtil.getBean(BalanceReconciliationDetailRepository.class);
    }

    @Override
    public BalanceReconciliationResponse executeClientRequest(BalanceReconciliationRequest request, EBContext context) {
        // Access is checked before any field of the request is read.
        AccessUtils.checkQueryAllowed(context);
        // 1、数据校验
        String monthStr = request.getBody().getMonth();
        // The parsed month drives the database query, while the raw monthStr is kept for messages,
        // result entries and cache keys.
        LocalDate month = ReconciliationCommonUtil.checkMonth(monthStr);
        List<BalanceReconciliation> balanceReconciliations = new ArrayList<>(16);
        // 如果下发的checkStatus不为空，则用下发的，否则默认为Y
        String checkStatus = request.getBody().getCheckStatus();
        if (StringUtils.isEmpty(checkStatus)) {
            checkStatus = "Y";
        }
        String currency = request.getBody().getCurrency();
        if (StringUtils.isEmpty(currency)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("币别不允许为空", "BalanceReconciliationMethod_0", "ebg-aqap-business", new Object[0]));
        }
        List<String> accNos = request.getBody().getAccNos();
        if (CollectionUtils.isEmpty(accNos)) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号列表不允许为空", "BalanceReconciliationMethod_1", "ebg-aqap-business", new Object[0]));
        }
        if (accNos.size() > 1000) {
            throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("账号笔数不能超过1000", "BalanceReconciliationMethod_2", "ebg-aqap-business", new Object[0]));
        }
        // The result list is handed to this check before any detail is examined, so entries it
        // adds come ahead of the per-detail entries.
        ReconciliationCommonUtil.checkBankAcnts(accNos, balanceReconciliations, currency, monthStr);
        // 2、获取余额对账明细记录
        List<BalanceReconciliationDetail> details = balanceDetailRepository.findByCurrencyAndMonthAndAccNos(currency, month, accNos);
        // When none of the accounts has a detail for that currency and month, the whole request
        // fails instead of returning per-account errors.
        if (CollectionUtils.isEmpty(details)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("账号列表在%s无可反馈的余额对账单记录", "BalanceReconciliationMethod_3", "ebg-aqap-business", new Object[0]), monthStr));
        }
        List<BalanceReconciliationDetail> handleDetails = new ArrayList<>(1);
        // The loop removes handled account numbers from the request's own list; List.remove drops
        // only the first match, so a number sent twice keeps one copy and later also gets a "no
        // record" error.
        for (BalanceReconciliationDetail detail : details) {
            String error = "";
            String accNo = detail.getAccNo();
            if (BalanceReconciliationState.PACKAGED.getId() == detail.getStatusId() || BalanceReconciliationState.SUBMITED.getId() == detail.getStatusId()) {
                String statusName = BalanceReconciliationState.getEnumById(detail.getStatusId()).getCnName();
                error = String.format(ResManager.loadKDString("账号%1$s在%2$s已反馈，当前状态为%3$s，请勿重复反馈", "BalanceReconciliationMethod_4", "ebg-aqap-business", new Object[0]), accNo,
                        monthStr, statusName);
                logger.info("检查到账号{}在{}已反馈，当前状态为{}，返回error", new Object[] { accNo, monthStr, statusName });
            } else if (BalanceReconciliationState.SUCCESS.getId() == detail.getStatusId()) {
                error = String.format(ResManager.loadKDString("账号%1$s在%2$s已反馈完成，请勿重复反馈", "BalanceReconciliationMethod_5", "ebg-aqap-business", new Object[0]), accNo,
                        monthStr);
                logger.info("检查到账号{}在{}已反馈反馈完成，返回error", new Object[] { accNo, monthStr });
            } else if (BalanceReconciliationState.OTHER.getId() == detail.getStatusId()) {
                error = String.format(ResManager.loadKDString("账号%1$s在%2$s已通过其他途径反馈，请勿重复反馈", "BalanceReconciliationMethod_6", "ebg-aqap-business", new Object[0]),
                        accNo, monthStr);
                logger.info("检查到账号{}在{}已通过其他途径反馈，返回error", new Object[] { accNo, monthStr });
            } else {
                String key = ReconciliationUtil.getCacheKey(accNo, currency, monthStr);
                String timeStr = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
                // A non-empty return is treated as another run already holding the key within its
                // ten-minute expiry, and this detail is reported as busy; otherwise the current
                // timestamp is stored, which takes the lock for this run.
                if (StringUtils.isNotEmpty(CosmicCache.putIfAbsentWithExpire(key, timeStr, 10, TimeUnit.MINUTES))) {
                    error = String.format(ResManager.loadKDString("账号%1$s在%2$s正在处理中，请勿频繁操作", "BalanceReconciliationMethod_7", "ebg-aqap-business", new Object[0]),
                            accNo, monthStr);
                    logger.info("检查到账号{}在{}正在处理中（上次处理时间为：{}），为避免重复执行，跳过本次操作，返回error", new Object[] { accNo, monthStr, CosmicCache.get(key) });
                } else {
                    // Handle status "1" on the detail matches the integer 1 written onto the
                    // accepted result entry.
                    detail.setHandleStatus("1");
                    // 2-1、更新明细记录的CheckStatus
                    detail.setCheckStatus(checkStatus);
                    // 2-2、将符合条件的明细记录加入待处理列表
                    handleDetails.add(detail);
                    // 2-3、在全局列表中删除该账号，剩下未发现余额对账记录的账号列表
                    accNos.remove(accNo);
                    // 2-4、生成对账单记录
                    BalanceReconciliation balanceReconciliation = buildBalanceReconciliationPackaged(accNo, currency, monthStr, detail.getBalance(), checkStatus);
                    balanceReconciliations.add(balanceReconciliation);
                    // An empty status means the account has never submitted feedback, so the
                    // handle count starts at 1; a resubmission increments it, for example 2
                    // becomes 3, and clears the query count and bank message.
                    if (StringUtils.isEmpty(detail.getStatus())) {
                        // 从来没有反馈过，新增反馈
                        detail.setHandleNum(1);
                        logger.info("检查到账号{}在{}暂未反馈过，本次新增反馈", new Object[] { accNo, monthStr });
                    } else {
                        detail.setHandleNum(detail.getHandleNum() + 1);
                        // 清空一下查询次数、银行状态信息等，避免被误处理
                        detail.setQueryNum(0);
                        detail.setBankStatusMsg("");
                        String statusName = BalanceReconciliationState.getEnumById(detail.getStatusId()).getCnName();
                        logger.info("检查到账号{}在{}的状态为{}，本次重新反馈", new Object[] { accNo, monthStr, statusName });
                    }
                    // Moves the detail to PACKAGED before the batch save below, so the saved rows
                    // carry the new state.
                    ReconciliationBusinessUtil.updateBalanceReconciliationState(detail, BalanceReconciliationState.PACKAGED);
                }
            }
            // Every error branch lands here, so each rejected detail contributes exactly one error
            // entry and its account is removed from the leftover list.
            if (StringUtils.isNotEmpty(error)) {
                // 反馈失败，返回错误描述
                balanceReconciliations.add(ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, error));
                // 2-3、在全局列表中删除该账号，剩下未发现余额对账记录的账号列表
                accNos.remove(accNo);
            }
        }
        // Whatever accounts remain had no stored detail for the month and currency, and each gets
        // a "no record" error entry.
        if (CollectionUtils.isNotEmpty(accNos)) {
            // 3、如果不为空则为无可反馈记录的账号列表
            for (String accNo : accNos) {
                String error = String.format(ResManager.loadKDString("账号%1$s在%2$s无可反馈的余额对账单记录", "BalanceReconciliationMethod_8", "ebg-aqap-business", new Object[0]), accNo,
                        monthStr);
                // 反馈失败，返回错误描述
                balanceReconciliations.add(ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, error));
                logger.info("检测到账号{}在{}无可反馈的余额对账单记录，返回error", new Object[] { accNo, monthStr });
            }
        }
        // Saving happens after all result entries are built and before the asynchronous hand-off;
        // a save failure throws, so no asynchronous work starts for this request.
        saveBalanceReconciliationDetails(handleDetails);
        // 4、按银行登录ID分组后异步处理
        Map<String, List<BalanceReconciliationDetail>> groupMap = ReconciliationCommonUtil.groupByBankLoginId(handleDetails);
        // Only accepted details are grouped and processed, so an empty handled list reaches the
        // asynchronous step as an empty map.
        new ReconciliationUtil().async(groupMap);
        // 5、生成结果集
        BalanceReconciliationResponseBody body = new BalanceReconciliationResponseBody();
        body.setBalanceReconciliations(balanceReconciliations);
        return new BalanceReconciliationResponse(body);
    }

    /**
     * Writes all accepted details in a new transaction; on failure it rolls back, deletes the
     * cache locks so the accounts are not blocked for ten minutes, and rethrows as a service
     * exception, while errors from closing the handle are swallowed.
     */
    private void saveBalanceReconciliationDetails(List<BalanceReconciliationDetail> details) {
        if (CollectionUtils.isNotEmpty(details)) {
            TXHandle h = TX.requiresNew();
            try {
                balanceDetailRepository.updateAll(details);
            } catch (Exception ex) {
                h.markRollback();
                removeLockKey(details);
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("反馈记录写入数据库出现异常", "BalanceReconciliationMethod_9", "ebg-aqap-business", new Object[0]), ex);
            } finally {
                try {
                    h.close();
                } catch (Throwable throwable) {
                }
            }
        }
    }

    /**
     * Rebuilds each lock key from the detail's account and currency, using the first detail's sync
     * date formatted as yyyyMM as the month for every key.
     */
    private void removeLockKey(List<BalanceReconciliationDetail> details) {
        if (CollectionUtils.isNotEmpty(details)) {
            String monthStr = LocalDateUtil.formatDate(details.get(0).getSyncDate(), "yyyyMM");
            for (BalanceReconciliationDetail detail : details) {
                CosmicCache.delete(ReconciliationUtil.getCacheKey(detail.getAccNo(), detail.getCurrency(), monthStr));
            }
        }
    }

    /**
     * 构建余额对账单记录（受理成功）
     *
     * @param accNo 银行账号
     * @param currency 币别
     * @param monthStr 年月（yyyyMM）
     * @param balance 余额
     * @param checkStatus 校对标志
     * @return 余额对账单记录
     */
    private BalanceReconciliation buildBalanceReconciliationPackaged(String accNo, String currency, String monthStr, String balance, String checkStatus) {
        // Starts from the common entry with an empty error, which marks the entry as accepted,
        // then clears the bank fields and sets the PACKAGED status names.
        BalanceReconciliation balanceReconciliation = ReconciliationCommonUtil.getBalanceReconciliation(accNo, currency, monthStr, "");
        balanceReconciliation.setBalance(balance);
        balanceReconciliation.setBankStatus("");
        balanceReconciliation.setBankStatusMsg("");
        balanceReconciliation.setCheckStatus(checkStatus);
        balanceReconciliation.setHandleStatus(Integer.parseInt("1"));
        balanceReconciliation.setStatus(BalanceReconciliationState.PACKAGED.getEnName());
        balanceReconciliation.setStatusName(BalanceReconciliationState.PACKAGED.getCnName());
        return balanceReconciliation;
    }

    /**
     * Returning true tells the service framework that this method's requests carry account numbers
     * to be checked.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    /**
     * Business name under which the service framework identifies this method.
     */
    public String bizName() {
        return "balanceReconciliation";
    }
}
