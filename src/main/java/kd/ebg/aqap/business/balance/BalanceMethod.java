/*
 * Handles balance queries for one or more account numbers. It fills in missing accounts and dates
 * and converts the request. Each account is sorted into an error entry or a query list that must
 * share the main account's front-end login. The queries run under front-end access, batched
 * through the bank's batch interface when one exists and one by one otherwise. Every failure
 * becomes a BalanceInfo with an error instead of aborting the call, so one bad account does not
 * hide the others.
 */
package kd.ebg.aqap.business.balance;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.balance.atomic.IBalance;
import kd.ebg.aqap.business.balance.atomic.IBatchBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBalance;
import kd.ebg.aqap.business.balance.atomic.IHisBatchBalance;
import kd.ebg.aqap.business.balance.atomic.ITodayBatchBalance;
import kd.ebg.aqap.business.balance.bank.BalanceInfo;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.aqap.business.balance.bank.EBBankBalanceResponse;
import kd.ebg.aqap.business.balance.utils.BalanceConvert;
import kd.ebg.aqap.business.lang.MultiLang;
import kd.ebg.aqap.business.payment.utils.AccessUtils;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequestBody;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceResponse;
import kd.ebg.aqap.common.framework.biz.BizName;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.framework.lock.FEPAccess;
import kd.ebg.egf.common.framework.lock.FEPAccessUtil;
import kd.ebg.egf.common.framework.service.acnt.BankAcntService;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.collect.CollectionUtil;
import kd.ebg.egf.common.utils.string.StrUtil;

/**
 * 余额查询（balance / batchBalance）：开始日期为今天查当日余额，否则查历史余额；银行有批量余额接口时按其 limit 分批查询，
 * 否则逐个账号查询。查询失败的账号在返回的余额中带 error
 */
public class BalanceMethod implements EBServiceMethod<BatchBalanceRequest, BatchBalanceResponse> {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(BalanceMethod.class);

    @Override
    public BatchBalanceResponse executeClientRequest(BatchBalanceRequest request, EBContext context) {
        // Access to queries is checked before the body is read.
        AccessUtils.checkQueryAllowed(context);
        BatchBalanceRequestBody body = request.getBody();
        Preconditions.checkArgument(body != null, MultiLang.getRequestBodyEmptyTip());
        // With no account list, only the header account is queried.
        if (CollectionUtil.isEmpty(body.getAccNos())) {
            body.setAccNos(Lists.newArrayList(request.getHeader().getAccNo()));
        }
        // Default dates use yyyyMMdd. A blank end date copies the start date, so a bare request
        // asks for a single day.
        String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        if (StrUtil.isBlank(body.getStartDate())) {
            body.setStartDate(today);
        }
        if (StrUtil.isBlank(body.getEndDate())) {
            body.setEndDate(body.getStartDate());
        }
        BankBalanceRequest bankRequest = BalanceConvert.convert(request);
        BankAcnt mainAcnt = bankRequest.getHeader().getAcnt();
        // The today check uses the converted start date, so a range starting today takes the
        // current-day interfaces whatever the end date is.
        boolean isToday = LocalDate.now().equals(bankRequest.getStartDate());
        String bankVersionID = context.getBankVersionID();

        List<BalanceInfo> infos = new ArrayList<>(body.getAccNos().size());
        List<BankAcnt> acnts = new ArrayList<>(body.getAccNos().size());
        for (String accNo : body.getAccNos()) {
            // The main account is reused as-is. Others are looked up as enabled accounts of the
            // same customer, and a lookup miss yields null.
            BankAcnt acnt = accNo.equals(mainAcnt.getAccNo()) ? mainAcnt
                    : BankAcntService.getInstance().selectEnableByCustomIDAndAccNo(accNo, context.getCustomID());
            if (acnt == null) {
                // An unknown account gets a placeholder BankAcnt holding only its number, so the
                // error entry still names it.
                BankAcnt unknown = new BankAcnt();
                unknown.setAccNo(accNo);
                infos.add(error(unknown, bankRequest, String.format(ResManager.loadKDString("账号%s未在银企中维护或未启用", "BalanceMethod_0", "ebg-aqap-business"), accNo)));
            } else if (!mainAcnt.getBankLoginId().equals(acnt.getBankLoginId())) {
                infos.add(error(acnt, bankRequest, String.format(ResManager.loadKDString("账号%1$s与账号%2$s不属于同一前置机，请分开查询", "BalanceMethod_1", "ebg-aqap-business"), accNo, mainAcnt.getAccNo())));
            } else {
                acnts.add(acnt);
            }
        }

        EBContext.initParameter();
        logger.info("查询{}个账号从{}到{}的{}余额", acnts.size(), bankRequest.getStartDate(), bankRequest.getEndDate(), isToday ? "当日" : "历史");
        // Picks the current-day or the historical batch interface. A null result switches to
        // per-account queries.
        IBatchBalance batch = isToday ? BankBundleManager.getInstance().getImpl(bankVersionID, ITodayBatchBalance.class, bankRequest)
                : BankBundleManager.getInstance().getImpl(bankVersionID, IHisBatchBalance.class, bankRequest);
        FEPAccess access = null;
        try {
            access = FEPAccessUtil.access(bankVersionID, context.getBankLoginID());
            if (batch != null) {
                // Math.max keeps the partition size at 1 or more, since Lists.partition rejects a
                // size of zero or below. With limit 50 and 120 accounts, there are parts of 50, 50
                // and 20.
                for (List<BankAcnt> part : Lists.partition(acnts, Math.max(1, batch.limit()))) {
                    // The request header and account list are changed for each part, so after the
                    // loop they hold the last part.
                    bankRequest.getHeader().setAcnt(part.get(0));
                    bankRequest.setBankAcntList(part);
                    try {
                        infos.addAll(batch.batchBalance(bankRequest).getBalances());
                    } catch (Exception e) {
                        logger.error("批量余额查询异常", e);
                        part.forEach(acnt -> infos.add(error(acnt, bankRequest, e.getMessage())));
                    }
                }
            } else {
                for (BankAcnt acnt : acnts) {
                    bankRequest.getHeader().setAcnt(acnt);
                    bankRequest.setBankAcntList(Lists.newArrayList(acnt));
                    try {
                        // Exceptions from queryOne, including a missing interface or a start date
                        // before the limit date, become that account's error entry.
                        infos.addAll(queryOne(bankVersionID, bankRequest, isToday).getBalances());
                    } catch (Exception e) {
                        logger.error("账号" + acnt.getAccNo() + "余额查询异常", e);
                        infos.add(error(acnt, bankRequest, e.getMessage()));
                    }
                }
            }
        } finally {
            // Access is released even when an unexpected error escapes the loops.
            FEPAccessUtil.release(access);
        }
        // Error entries from account sorting come first in the list, followed by the query results
        // in query order.
        return BalanceConvert.convert(new EBBankBalanceResponse(infos));
    }

    /**
     * Runs one account's query through IBalance for today or IHisBalance otherwise. A missing
     * implementation throws IllegalStateException.
     */
    private EBBankBalanceResponse queryOne(String bankVersionID, BankBalanceRequest bankRequest, boolean isToday) {
        if (isToday) {
            IBalance balance = BankBundleManager.getInstance().getImpl(bankVersionID, IBalance.class, bankRequest);
            Preconditions.checkState(balance != null, ResManager.loadKDString("银行未提供当日余额查询", "BalanceMethod_2", "ebg-aqap-business"));
            return balance.balance(bankRequest);
        }
        IHisBalance hisBalance = BankBundleManager.getInstance().getImpl(bankVersionID, IHisBalance.class, bankRequest);
        Preconditions.checkState(hisBalance != null, ResManager.loadKDString("银行未提供历史余额查询", "BalanceMethod_3", "ebg-aqap-business"));
        LocalDate limitDate = hisBalance.limitDate();
        // A null limit date means no lower bound. Otherwise a start date before the limit date
        // fails, while a start on the limit date passes.
        Preconditions.checkState(limitDate == null || !bankRequest.getStartDate().isBefore(limitDate),
                String.format(ResManager.loadKDString("银行只支持查询%s及以后的历史余额", "BalanceMethod_4", "ebg-aqap-business"), limitDate));
        return hisBalance.hisBalance(bankRequest);
    }

    /**
     * Builds a balance entry with only the account, the request currency and the error text set.
     */
    private static BalanceInfo error(BankAcnt acnt, BankBalanceRequest bankRequest, String error) {
        BalanceInfo info = new BalanceInfo();
        info.setBankAcnt(acnt);
        info.setBankCurrency(bankRequest.getBankCurrency());
        info.setError(error);
        return info;
    }

    /**
     * Unlike SyncAccountMethod, this method asks for account number checking.
     */
    public boolean needCheckAccNo() {
        return true;
    }

    public String bizName() {
        return BizName.BALANCE.name();
    }
}
