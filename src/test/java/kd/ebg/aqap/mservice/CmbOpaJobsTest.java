/*
 * Runs the CMB_OPA bank jobs end to end against a CmbFront gateway and a host, both started once
 * in start() and stopped in stop(). Each test builds a request with BankJobs.request, calls a
 * business Method's executeClientRequest, then reads either the response body or the stored
 * PaymentInfo, CurAndFixedInfo or FinancingInfo row. Asynchronous jobs are polled through
 * BankJobs.await until a status predicate holds. Several tests move money on 9101000101 and
 * 9101000104, so those tests compare against a balance read at their own start instead of a fixed
 * figure. The helpers linkPay, reimburse, deposit with queryDeposit, financing and productsWith
 * hold the submit-then-poll sequences that the tests share.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.day;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import bankfront.CmbFront;
import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.ebg.egf.common.repository.bank.login.BankLoginConfigRepository;
import kd.ebg.aqap.common.entity.biz.apply.ApplyRequest;
import kd.ebg.aqap.business.apply.ApplyMethod;
import kd.ebg.aqap.banks.cmb.opa.service.payment.company.CompanyPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.linkpay.PaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherPaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.other.OtherSinglePaymentImpl;
import kd.ebg.aqap.banks.cmb.opa.service.payment.salary.SalaryPaymentImpl;
import kd.ebg.aqap.business.account.SyncAccountMethod;
import kd.ebg.aqap.business.account.atomic.ISyncAccount;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.balancereconciliation.BalanceReconciliationMethod;
import kd.ebg.aqap.business.balancereconciliation.BalanceStatementMethod;
import kd.ebg.aqap.business.balancereconciliation.QueryBalanceReconciliationMethod;
import kd.ebg.aqap.business.balancereconciliation.utils.BalanceReconciliationState;
import kd.ebg.aqap.business.currentandfixed.CafCancelNotificationMethod;
import kd.ebg.aqap.business.currentandfixed.CafWithdrawNAccMethod;
import kd.ebg.aqap.business.currentandfixed.CurrentAndFixedMethod;
import kd.ebg.aqap.business.currentandfixed.QueryCurAndFixedMethod;
import kd.ebg.aqap.business.financing.BuyFinancingMethod;
import kd.ebg.aqap.business.financing.QueryBuyFinancingMethod;
import kd.ebg.aqap.business.financing.QueryFinancingMethod;
import kd.ebg.aqap.business.financing.QueryRedeemFinancingMethod;
import kd.ebg.aqap.business.financing.RedeemFinancingMethod;
import kd.ebg.aqap.business.payment.LinkPayMethod;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryLinkPayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliation;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.BalanceStatementRequest;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.QueryBalanceReconciliationRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.cancel.CurrentAndFixedExRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.QueryBuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.query.FinancingProductDetail;
import kd.ebg.aqap.common.entity.biz.financing.query.QueryFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.QueryRedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.financing.redeem.RedeemFinancingRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querycurandfixed.QueryCurAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayDetail;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.entity.biz.syncaccount.SyncAccountRequest;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 招商银行开放平台 (CMB_OPA, part 011) from the start against its stand-in CDC gateway (SM2-signed, SM4-encrypted JSON): the
 * shipped data files, the gateway answering pages of 2 records and holding five more transactions five days ago on
 * 9101000102 (area code from the shipped area table by its city), and, in the host, the gateway's 9101000104 as an account
 * with neither city nor area code (branch from the bank), the child of link pay and the payer of company pay. 9101000101 (area
 * code kept as an account property) pays salary and individuals, funds link pay, deposits and financing.
 */
public class CmbOpaJobsTest {

    /**
     * The same 32-character string goes to the front's extra AES user as symKey and, in
     * aLoginOnRsaAndAesIsAnsweredLikeOneOnSm2AndSm4, into the login's aes_key item, so both sides
     * encrypt with one key.
     */
    private static final String AES_KEY = "K7mQ2xVb9TzR4pLw8NcY3sHd6FgJ1uAe";
    /**
     * The public half goes to the front as the AES user's userPublicKey; the private half is
     * written into the login's rsa_key item, so the front can verify what the host signs.
     */
    private static final KeyPair USER_RSA = rsaKeys();
    /**
     * The private half goes to the front as bankPrivateKey and the public half into
     * plateForm_public_certInfo, so the host can verify what the front signs. Both pairs are
     * generated at class load, so each run uses fresh keys.
     */
    private static final KeyPair BANK_RSA = rsaKeys();

    /**
     * Reassigned whenever start() runs again, which the apply test does, so stop() always stops
     * the latest front.
     */
    private static CmbFront front;

    /**
     * Both servers start from data files edited on the fly: the arguments after each path come in
     * pairs, each snippet of the file next to the text put in its place. The front must start
     * first because its port is written into the host's data.
     */
    @BeforeClass
    public static void start() throws Exception {
        // Each entry ends with a comma, so putting the five right after the opening bracket of the
        // transactions array leaves the JSON valid. These five 1.00 credits to 客户1 to 客户5, dated
        // five days back, are what detailReadsPagesUntilTheLastAndADayWithoutRecordsEndsAtOnce
        // reads.
        StringBuilder older = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            older.append("{\"accNo\": \"9101000102\", \"date\": \"today-5\", \"side\": \"C\", \"amount\": \"1.00\", \"oppAccName\": \"客户").append(i).append("\"},");
        }
        // A user on the AES algorithm, placed first in the users array with the same
        // trailing-comma reasoning; its keys match the login items that
        // aLoginOnRsaAndAesIsAnsweredLikeOneOnSm2AndSm4 writes.
        String aesUser = "{\"uid\": \"N009101001\", \"alg\": \"AES\", \"symKey\": \"" + AES_KEY + "\", \"userPublicKey\": \""
                + base64(USER_RSA.getPublic().getEncoded()) + "\", \"bankPrivateKey\": \"" + base64(BANK_RSA.getPrivate().getEncoded()) + "\"},";
        // The page size drops from 20 to 2, so the five records of that day come back in three
        // pages (2, 2, 1) and the detail job has to follow the pages to the last. The port
        // argument is 0 and the real one is read back through front.port().
        front = CmbFront.start(frontData("stubs/src/main/resources/bankfront/cmb.json", "\"pageSize\": 20", "\"pageSize\": 2",
                "\"transactions\": [", "\"transactions\": [" + older, "\"users\": [", "\"users\": [" + aesUser), 0);
        // Only the opening of 9101000102's record, without its closing brace: the replacement is
        // the 9101000104 record followed by this same opening, so the new account lands just
        // before 9101000102 and that record continues unchanged.
        String member = "{\"number\": \"9101000102\", \"name\": \"招商演示公司一部\"";
        // The front's port replaces "18095" in the host data, so the host's calls reach the front
        // started above.
        startHost("src/main/resources/host-data.json", "\"18095\"", "\"" + front.port() + "\"",
                member, "{\"number\": \"9101000104\", \"name\": \"招商演示公司二部\", \"custom_id\": \"T0001\", \"bank_version_id\": \"CMB_OPA\", "
                        + "\"bank_login_id\": \"CMB_OPA-1\", \"iso_currency\": \"CNY\", \"bank_name\": \"招商银行\", \"enable\": \"1\"}, " + member);
    }

    /**
     * Makes a 2048-bit RSA pair. The checked GeneralSecurityException is wrapped in an unchecked
     * one because the method runs from static field initializers, which cannot throw checked
     * exceptions.
     */
    private static KeyPair rsaKeys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Also called in the middle of the apply test, which then calls start() again, so it must
     * leave both servers restartable.
     */
    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
    }

    /**
     * No test here pays from or into 9101000102, so its balance stays at the figure held in the
     * front data.
     */
    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("CMB_OPA");
        assertEquals("50000.00", balance("9101000102"));
    }

    /**
     * Three days are asked for, from three days back to one day back, and one closing balance per
     * day is expected, joined in the order the response body lists them.
     */
    @Test
    public void historyBalanceGivesEachDaysClosingBalance() {
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", "9101000102",
                "{\"startDate\":\"" + day(3) + "\",\"endDate\":\"" + day(1) + "\"}");
        List<Balance> balances = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances();
        assertEquals("50600.00 50600.00 49100.00", balances.stream().map(Balance::getCurrentBalance).collect(Collectors.joining(" ")));
    }

    /**
     * 9101000104 pays the same payee twice: 300.00 succeeds through CompanyPaymentImpl, while
     * 900000.00 exceeds the balance and is refused with 余额不足. The final balance is before minus
     * 300.00 only, which shows the refused payment took nothing.
     */
    @Test
    public void companyPayThenQueryGivesTheFrontsStatusAndARefusalForLackOfFunds() throws Exception {
        BigDecimal before = new BigDecimal(balance("9101000104"));
        PaymentInfo paid = pay("9101000104", "pay", new String[] {"9558800009", "供应商丁", "工商银行", "300.00"}).get(0);
        assertEquals(CompanyPaymentImpl.class.getName(), paid.getImplClassName());
        assertEquals(paid.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.getStatus());
        PaymentInfo refused = pay("9101000104", "pay", new String[] {"9558800009", "供应商丁", "工商银行", "900000.00"}).get(0);
        assertEquals(PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("9101000104")));
    }

    /**
     * The fifth field "individual" sends the row through OtherSinglePaymentImpl. The second row
     * names 王六 for 9101000103, whose holder is 王五 in the first row, so it fails, and only the
     * first 200.00 leaves 9101000101.
     */
    @Test
    public void individualPayGoesThroughAgentPayAndAWrongNameFailsTheBatch() throws Exception {
        BigDecimal before = new BigDecimal(balance("9101000101"));
        PaymentInfo paid = pay("9101000101", "pay", new String[] {"9101000103", "王五", "招商银行深圳分行", "200.00", "individual"}).get(0);
        assertEquals(OtherSinglePaymentImpl.class.getName(), paid.getImplClassName());
        assertEquals(paid.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.getStatus());
        PaymentInfo wrongName = pay("9101000101", "pay", new String[] {"9101000103", "王六", "招商银行深圳分行", "200.00", "individual"}).get(0);
        assertEquals(PaymentState.FAIL.getId(), (int) wrongName.getStatus());
        assertEquals(before.subtract(new BigDecimal("200.00")), new BigDecimal(balance("9101000101")));
    }

    /**
     * A two-row pay_for_salary batch with one payee at the same bank (9101000103) and one
     * elsewhere (6222000011); each row must end in SUCCESS on its own.
     */
    @Test
    public void salaryPaysEachRowAndTheQueryGivesEachRowsStatus() throws Exception {
        List<PaymentInfo> paid = pay("9101000101", "pay_for_salary", new String[] {"9101000103", "王五", "招商银行深圳分行", "1000.00", "individual"},
                new String[] {"6222000011", "赵六", "工商银行", "800.00", "individual"});
        assertEquals(SalaryPaymentImpl.class.getName(), paid.get(0).getImplClassName());
        assertEquals(paid.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.get(0).getStatus());
        assertEquals(paid.get(1).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.get(1).getStatus());
    }

    /**
     * First call: 400.00 to 王五 succeeds while 500.00 to 王六 fails with 户名不符, so rows are settled
     * one by one and a bad row does not sink the good one. Second call: the total 9000000.00 +
     * 1.00 = 9000001.00 exceeds the payer's funds, so the first row is refused with 余额不足.
     */
    @Test
    public void reimbursementPaysRowByRowAndAPayerThatDoesNotCoverTheTotalIsRefused() throws Exception {
        List<PaymentInfo> paid = reimburse("400.00", "王六", "500.00");
        assertEquals(OtherPaymentImpl.class.getName(), paid.get(0).getImplClassName());
        assertEquals(paid.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.get(0).getStatus());
        assertEquals(PaymentState.FAIL.getId(), (int) paid.get(1).getStatus());
        assertTrue(paid.get(1).getBankMsg(), paid.get(1).getBankMsg().contains("户名不符"));
        List<PaymentInfo> refused = reimburse("9000000.00", "王五", "1.00");
        assertEquals(PaymentState.FAIL.getId(), (int) refused.get(0).getStatus());
        assertTrue(refused.get(0).getBankMsg(), refused.get(0).getBankMsg().contains("余额不足"));
    }

    /**
     * 20000.00 moves to a three-month fixed deposit. Its reqNbr and fixedAccNo, copied from the
     * stored record, tie the way back to that deposit, which brings the balance back to before. A
     * 5000.00 deposit on the same term is then refused.
     */
    @Test
    public void currentToFixedThenFixedToCurrentMovesTheMoneyAndTooSmallADepositFails() throws Exception {
        BigDecimal before = new BigDecimal(balance("9101000101"));
        CurAndFixedInfo fixed = deposit("currentToFixed", "\"amount\":\"20000.00\",\"depositTermValue\":\"3\"");
        assertEquals(fixed.getStatusMsg(), CurAndFixedState.SUCCESS.getId(), (int) fixed.getStatus());
        assertEquals(before.subtract(new BigDecimal("20000.00")), new BigDecimal(balance("9101000101")));
        CurAndFixedInfo back = deposit("fixedToCurrent", "\"amount\":\"20000.00\",\"reqNbr\":\"" + fixed.getReqNbr() + "\",\"fixedAccNo\":\""
                + fixed.getFixedAccNo() + "\"");
        assertEquals(back.getStatusMsg(), CurAndFixedState.SUCCESS.getId(), (int) back.getStatus());
        assertEquals(before, new BigDecimal(balance("9101000101")));
        CurAndFixedInfo small = deposit("currentToFixed", "\"amount\":\"5000.00\",\"depositTermValue\":\"3\"");
        assertEquals(small.getStatusMsg(), CurAndFixedState.FAIL.getId(), (int) small.getStatus());
    }

    /**
     * Two runs on notice deposits from 9101000101. In the first, 600000.00 is deposited (inftyp
     * 07), noticed, then withdrawn through withdrawFromNAcc, which returns the balance to before.
     * In the second, 500000.00 is deposited (inftyp 01) and noticed, then the notice is cancelled
     * until it reaches NTS_CANCEL_FINISHED.
     */
    @Test
    public void aNoticeDepositIsNoticedAndWithdrawnOrItsNoticeCancelled() throws Exception {
        BigDecimal before = new BigDecimal(balance("9101000101"));
        CurAndFixedInfo notice = deposit("currentToNotice", "\"amount\":\"600000.00\",\"inftyp\":\"07\"");
        assertEquals(notice.getStatusMsg(), CurAndFixedState.SUCCESS.getId(), (int) notice.getStatus());
        assertEquals(before.subtract(new BigDecimal("600000.00")), new BigDecimal(balance("9101000101")));
        // The same amount, reqNbr and fixedAccNo serve both the notice and the withdrawal, so both
        // refer to the deposit made just above.
        String linked = "\"amount\":\"600000.00\",\"reqNbr\":\"" + notice.getReqNbr() + "\",\"fixedAccNo\":\"" + notice.getFixedAccNo() + "\"";
        CurAndFixedInfo noticed = deposit("noticeToCurrent", linked);
        assertEquals(noticed.getStatusMsg(), CurAndFixedState.SUCCESS.getId(), (int) noticed.getStatus());
        // The W prefix, like L, R, C and F in the helpers, tells the jobs' batches apart; the
        // generated sequence gives each call a new batch id.
        String batch = "W" + Sequence.gen16Sequence();
        // Written with its package because the imported CurrentAndFixedExRequest is the cancel
        // package's class of the same simple name. The detail carries the notifyId of the notice
        // so the withdrawal draws on it.
        kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExRequest withdraw = request(
                kd.ebg.aqap.common.entity.biz.curandfixed.exifaze.withdraw.CurrentAndFixedExRequest.class, "withdrawFromNAcc", "9101000101", "{\"batchSeqId\":\"" + batch
                + "\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"" + batch + "-1\",\"accNo\":\"9101000101\","
                + "\"accName\":\"招商演示集团\",\"acntBank\":\"招商银行深圳分行\",\"currency\":\"CNY\",\"notifyId\":\"" + noticed.getNotifyId() + "\"," + linked + "}]}");
        withdraw.getHeader().setSubBizType("withdrawFromNAcc");
        new CafWithdrawNAccMethod().executeClientRequest(withdraw, EBContext.getContext());
        // The query sub business type queryNoticeToCurrent is the same one deposit() derives from
        // noticeToCurrent.
        CurAndFixedInfo withdrawn = queryDeposit(batch, "queryNoticeToCurrent");
        assertEquals(withdrawn.getStatusMsg(), CurAndFixedState.SUCCESS.getId(), (int) withdrawn.getStatus());
        assertEquals(before, new BigDecimal(balance("9101000101")));

        CurAndFixedInfo second = deposit("currentToNotice", "\"amount\":\"500000.00\",\"inftyp\":\"01\"");
        CurAndFixedInfo toCancel = deposit("noticeToCurrent", "\"amount\":\"500000.00\",\"reqNbr\":\"" + second.getReqNbr()
                + "\",\"fixedAccNo\":\"" + second.getFixedAccNo() + "\"");
        // as a caller polls cancelNotification, taking the 30 s lock against repeated requests of a batch as lapsed
        Supplier<CurAndFixedInfo> cancelled = () -> {
            // The key joins the tenant T0001 with the batch id of the noticed deposit, and it is
            // deleted before each attempt.
            CosmicCache.delete("eb_caf_T0001_" + toCancel.getBatchSeqId());
            CurrentAndFixedExRequest cancel = request(CurrentAndFixedExRequest.class, "cancelNotification", "9101000101", "{\"batchSeqId\":\"" + toCancel.getBatchSeqId()
                    + "\",\"details\":[{\"detailSeqID\":\"" + toCancel.getDetailSeqId() + "\",\"notifyId\":\"" + toCancel.getNotifyId()
                    + "\",\"fixedAccNo\":\"" + toCancel.getFixedAccNo() + "\"}]}");
            cancel.getHeader().setSubBizType("cancelNotification");
            try {
                new CafCancelNotificationMethod().executeClientRequest(cancel, EBContext.getContext());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // After each attempt the stored record is read again, and await keeps retrying until
            // its status is NTS_CANCEL_FINISHED.
            return CurAndFixedService.getInstance().selectByBatchSeqID(toCancel.getBatchSeqId()).get(0);
        };
        assertEquals(CurAndFixedState.NTS_CANCEL_FINISHED.getId(), (int) await(cancelled, c -> c.getStatus() == CurAndFixedState.NTS_CANCEL_FINISHED.getId()).getStatus());
    }

    @Test
    public void balanceStatementItsFeedbackAndItsQueryGiveTheMonthEndBalanceAndTheBanksStateButNotForThisMonth() throws Exception {
        // Last month as yyyyMM for the one account, so a month-end balance exists to download and
        // feed back.
        String month = "{\"month\":\"" + YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"))
                + "\",\"currency\":\"CNY\",\"accNos\":[\"9101000104\"]}";
        // Retried until the first reconciliation in the body has a balance; until then the
        // statement's error shows up as the assertion message below.
        BalanceReconciliation statement = await(() -> new BalanceStatementMethod().executeClientRequest(request(BalanceStatementRequest.class,
                "balanceStatement", "9101000104", month), EBContext.getContext()).getBody().getBalanceReconciliations().get(0), r -> r.getBalance() != null);
        assertEquals(statement.getError(), "100000.00", statement.getBalance());
        new BalanceReconciliationMethod().executeClientRequest(request(BalanceReconciliationRequest.class, "balanceReconciliation", "9101000104", month),
                EBContext.getContext());
        // the feedback reaches the bank on a worker: query once it has, so the queries do not queue up behind it
        await(() -> ORM.select("aqap_balance_rec_detail", QFilter.of("acc_no=? and status_id=?", "9101000104",
                BalanceReconciliationState.PACKAGED.getId()).toArray(), "id"), List::isEmpty);
        // the caller asks for the statement again: its new download leaves the fed-back statement (and the feedback's reqnbr) as it is
        new BalanceStatementMethod().executeClientRequest(request(BalanceStatementRequest.class, "balanceStatement", "9101000104", month), EBContext.getContext());
        Thread.sleep(1000);
        BalanceReconciliation done = await(() -> new QueryBalanceReconciliationMethod().executeClientRequest(request(QueryBalanceReconciliationRequest.class,
                "queryBalanceReconciliation", "9101000104", month), EBContext.getContext()).getBody().getBalanceReconciliations().get(0),
                r -> BalanceReconciliationState.SUCCESS.getEnName().equals(r.getStatus()));
        // The status name is the assertion message, so a wrong final state shows why.
        assertEquals(done.getStatusName(), BalanceReconciliationState.SUCCESS.getEnName(), done.getStatus());
        // This month's statement is requested first; the feedback must still fail the pre-check
        // because there is no statement of this month it can answer.
        String thisMonth = "{\"month\":\"" + YearMonth.now().format(DateTimeFormatter.ofPattern("yyyyMM")) + "\",\"currency\":\"CNY\",\"accNos\":[\"9101000104\"]}";
        new BalanceStatementMethod().executeClientRequest(request(BalanceStatementRequest.class, "balanceStatement", "9101000104", thisMonth), EBContext.getContext());
        try {
            new BalanceReconciliationMethod().executeClientRequest(request(BalanceReconciliationRequest.class, "balanceReconciliation", "9101000104",
                    thisMonth), EBContext.getContext());
            fail("no statement of this month to answer");
        } catch (EBPreCheckException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("无可反馈的余额对账单记录"));
        }
    }

    /**
     * Under the SM sign type, a wrong rsa_key means the gateway cannot check the request and
     * returns CDCE003. A wrong plateForm_public_certInfo means the host rejects a correct answer
     * with its own message. productsWith restores both items afterwards.
     */
    @Test
    public void theGatewayRefusesARequestSignedWithAnotherKeyAndAnAnswerSignedWithAnotherKeyIsNotTrusted() {
        assertEquals("招行网关返回错误：CDCE003 报文解密或验签失败", productsWith("SM", "rsa_key", "MFuoml33YsTyYh9kdb4A9J5Vgs1cySVrv7xsN5Am4nE="));
        assertEquals("招行应答验签失败", productsWith("SM", "plateForm_public_certInfo",
                "BGraNoyxljs6z8yfiGXsSn8Sm9HHl55ef1ltsZ8PaZOIoU1aOYnDbYY6mtZ++vZnKqneFvpyT9HKZguboSUe0VE="));
    }

    /**
     * The login switches to AES with the keys that match the AES user added to the front in
     * start(); the same three product codes as under SM must come back.
     */
    @Test
    public void aLoginOnRsaAndAesIsAnsweredLikeOneOnSm2AndSm4() {
        assertEquals("8801 8802 8803", productsWith("AES", "aes_key", AES_KEY, "rsa_key", base64(USER_RSA.getPrivate().getEncoded()),
                "plateForm_public_certInfo", base64(BANK_RSA.getPublic().getEncoded())));
    }

    /**
     * The first attempt must fail because no aqap_bank_currency row maps CNY for CMB_OPA. After
     * one is loaded, the sign-up puts account 9101000199 on login CMB_OPA-1 and stores the
     * enterpriseCode N009101099 as that login's lgnnam item for tenant T0001.
     */
    @Test
    public void applySignsTheTenantUpForCmbWithoutTheBankOnceItsVersionMapsTheCurrency() throws Exception {
        ApplyRequest request = request(ApplyRequest.class, "apply", "9101000101", "{\"bankVersionID\":\"CMB_OPA\",\"customID\":\"T0001\","
                + "\"accNo\":\"9101000199\",\"accName\":\"申请公司\",\"currency\":\"CNY\",\"enterpriseCode\":\"N009101099\","
                + "\"funKey\":\"balance\",\"uscCode\":\"91110000MA00000000\"}");
        try {
            new ApplyMethod().executeClientRequest(request, EBContext.getContext());
            fail("CNY has no mapping for CMB_OPA");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("未配置该币别[CNY]的映射关系"));
        }
        // The row names the currency and the bank version by number only.
        ORM.load("aqap_bank_currency", Collections.singletonList(JSON.parseObject("{\"number\":\"CNY\",\"bank_version\":{\"number\":\"CMB_OPA\"}}")));
        try {
            assertEquals("CMB_OPA-1", new ApplyMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBankLoginID());
            assertEquals("CMB_OPA-1", new BankAcntRepository().findByAccNo("9101000199").getBankLoginId());
            assertEquals("N009101099", new BankLoginConfigRepository().findByBankLoginIDAndCustomIDAndBankConfigID("CMB_OPA-1", "T0001", "lgnnam")
                    .getString("bank_config_value"));
        } finally {
            // the sign-up put the meta-data's defaults into the login: the other tests start again on the data file
            stop();
            // Starts a fresh front on a new port and a host from the data file, which also drops
            // the currency row loaded above.
            start();
        }
    }

    /**
     * After the sync, the area table answers by city name: 北京 gives 10, and 拉萨 gives an empty code
     * rather than a missing entry. 9101000104 has no city, and its area code 21 is checked after a
     * balance query on it.
     */
    @Test
    public void syncAccountLoadsTheAreaTableAndAnAccountWithoutCityGetsItsBranchFromTheBank() {
        new SyncAccountMethod().executeClientRequest(request(SyncAccountRequest.class, "syncAccount", "9101000104", "{}"), EBContext.getContext());
        // An empty BankRequest is enough to fetch CMB_OPA's ISyncAccount implementation from the
        // bundle.
        ISyncAccount store = BankBundleManager.getInstance().getImpl("CMB_OPA", ISyncAccount.class, new BankRequest());
        assertEquals("10", store.getAreaCodeAndCnap("北京").get("AREACODE"));
        assertEquals("", store.getAreaCodeAndCnap("拉萨").get("AREACODE"));
        balance("9101000104");
        assertEquals("21", new BankAcntRepository().findByAccNo("9101000104").getAreaCode());
    }

    /**
     * 9101000101 funds the child 9101000104, which pays the payee. The 100.00 payment succeeds;
     * the 50.00 one to 9101009999 ends BANK_FAIL and its money goes back up. So the parent ends at
     * before minus 100.00 and the child where it started.
     */
    @Test
    public void linkPayFundsTheChildFromTheParentAndAFailedPaymentGoesBackUp() throws Exception {
        BigDecimal parent = new BigDecimal(balance("9101000101"));
        BigDecimal child = new BigDecimal(balance("9101000104"));
        QueryLinkPayDetail paid = linkPay("9558800009", "供应商丁", "工商银行", "100.00");
        assertEquals(paid.getEbStatusMsg(), "BANK_SUCCESS", paid.getEbStatus());
        QueryLinkPayDetail back = linkPay("9101009999", "招商客户", "招商银行", "50.00");
        assertEquals(back.getEbStatusMsg(), "BANK_FAIL", back.getEbStatus());
        assertEquals(parent.subtract(new BigDecimal("100.00")), new BigDecimal(balance("9101000101")));
        assertEquals(child, new BigDecimal(balance("9101000104")));
    }

    /**
     * The two numbers are days back from today, first and last, as the records added in start()
     * five days back show at 5, 5. Each entry reads debit/credit and the counterparty; the 1.00
     * credits added there print as 0.00/1.00.
     */
    @Test
    public void detailGivesTheFrontsTransactions() {
        assertEquals("0.00/900.00 客户甲", details("9101000102", "detail", 0, 0));
        assertEquals("0.00/30000.00 客户甲, 1500.00/0.00 供应商乙", details("9101000102", "detail", 3, 1));
    }

    @Test
    public void detailReadsPagesUntilTheLastAndADayWithoutRecordsEndsAtOnce() {
        // All five records of that day, spread over pages of 2, 2 and 1, come back in order, so
        // the job kept asking until the last page.
        assertEquals("0.00/1.00 客户1, 0.00/1.00 客户2, 0.00/1.00 客户3, 0.00/1.00 客户4, 0.00/1.00 客户5", details("9101000102", "detail", 5, 5));
        // Two days back holds no record, and the result is an empty string rather than an error.
        assertEquals("", details("9101000102", "detail", 2, 2));
    }

    /**
     * Buy 30000.00, then redeem 10000.00, leaving 20000.00 held; redeeming 50000.00 exceeds that
     * and fails. The balance ends at before minus 30000.00 plus 10000.00, i.e. minus 20000.00.
     */
    @Test
    public void buyThenRedeemFinancingMovesTheMoneyAndRedeemingMoreThanHeldFails() throws Exception {
        BigDecimal before = new BigDecimal(balance("9101000101"));
        FinancingInfo bought = financing(BuyFinancingRequest.class, "buyFinancing", QueryBuyFinancingRequest.class, "30000.00");
        assertEquals(bought.getStatusMsg(), FinancingState.SUCCESS.getId(), (int) bought.getStatus());
        FinancingInfo redeemed = financing(RedeemFinancingRequest.class, "redeemFinancing", QueryRedeemFinancingRequest.class, "10000.00");
        assertEquals(redeemed.getStatusMsg(), FinancingState.SUCCESS.getId(), (int) redeemed.getStatus());
        FinancingInfo tooMuch = financing(RedeemFinancingRequest.class, "redeemFinancing", QueryRedeemFinancingRequest.class, "50000.00");
        assertEquals(tooMuch.getStatusMsg(), FinancingState.FAIL.getId(), (int) tooMuch.getStatus());
        assertEquals(before.subtract(new BigDecimal("20000.00")), new BigDecimal(balance("9101000101")));
    }

    @Test
    public void queryFinancingListsTheProductsPageByPageOrGivesOne() {
        // An empty query lists every product across pages; the codes and names are joined in
        // answer order.
        QueryFinancingRequest all = request(QueryFinancingRequest.class, "queryFinancing", "9101000101", "{}");
        assertEquals("8801 招银日日盈, 8802 招银月月享, 8803 招银季季红", new QueryFinancingMethod().executeClientRequest(all, EBContext.getContext()).getBody()
                .getDetails().stream().map(p -> p.getProductCode() + " " + p.getProductName()).collect(Collectors.joining(", ")));
        // A product code narrows the answer to the one product, whose buy price and minimum
        // redemption are checked as text.
        QueryFinancingRequest one = request(QueryFinancingRequest.class, "queryFinancing", "9101000101", "{\"productCode\":\"8802\"}");
        FinancingProductDetail product = new QueryFinancingMethod().executeClientRequest(one, EBContext.getContext()).getBody().getDetails().get(0);
        assertEquals("招银月月享 1.0215 10000", product.getProductName() + " " + product.getBuyPrice() + " " + product.getRedeemMin());
    }

    /** Link-pays from the parent 9101000101 through the child 9101000104; the link's detail once queryLinkpay has its final status. */
    private static QueryLinkPayDetail linkPay(String payeeAccNo, String payeeName, String payeeBank, String amount) throws Exception {
        String batch = "L" + Sequence.gen16Sequence();
        // One detail, paid to a company, with totalAmount equal to its amount and totalCount 1;
        // childAcnt1 names the account that pays out.
        LinkPayRequest request = request(LinkPayRequest.class, "linkpay", "9101000101", "{\"batchSeqID\":\"" + batch
                + "\",\"parentAcnt\":\"9101000101\",\"childAcnt1\":\"9101000104\",\"feeType\":\"0\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":\"1\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"" + batch
                + "-1\",\"incomeAccNo\":\"" + payeeAccNo + "\",\"incomeAccName\":\"" + payeeName + "\",\"incomeBankName\":\"" + payeeBank
                + "\",\"incomeType\":\"company\",\"amount\":\"" + amount + "\",\"explanation\":\"货款\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        request.getHeader().setSubBizType("pay_for_linkpay");
        new LinkPayMethod().executeClientRequest(request, EBContext.getContext());
        Supplier<List<PaymentInfo>> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch);
        // Waits until exactly one payment is stored under the batch and has reached SUBMITED or a
        // later state, which relies on larger PaymentState ids being later states.
        assertEquals(1, await(stored, l -> l.size() == 1 && l.get(0).getStatus() >= PaymentState.SUBMITED.getId()).size());
        // The stored row records which implementation ran it; link pay must go through the linkpay
        // PaymentImpl.
        assertEquals(PaymentImpl.class.getName(), stored.get().get(0).getImplClassName());
        // Each call issues a fresh queryLinkpay, and await repeats it until the first detail is
        // BANK_SUCCESS or BANK_FAIL.
        Supplier<QueryLinkPayDetail> query = () -> new QueryLinkPayMethod().executeClientRequest(request(QueryLinkPayRequest.class, "queryLinkpay",
                "9101000101", "{\"batchSeqId\":\"" + batch + "\"}"), EBContext.getContext()).getBody().getDetails().get(0);
        return await(query, d -> "BANK_SUCCESS".equals(d.getEbStatus()) || "BANK_FAIL".equals(d.getEbStatus()));
    }

    /**
     * Reimburses (pay_for_salary, use 报销) from 9101000101 the amount to 王五 (9101000103, held) and the second amount to the
     * named holder of 9101000103; the payments once queried, in detail order.
     */
    private static List<PaymentInfo> reimburse(String amount, String secondName, String secondAmount) throws Exception {
        String batch = "R" + Sequence.gen16Sequence();
        // The three %s fill in order with the detail sequence id, the payee name and the amount;
        // account, bank and use are the same for both rows.
        String row = "{\"detailSeqID\":\"%s\",\"incomeAccNo\":\"9101000103\",\"incomeAccName\":\"%s\",\"incomeBankName\":\"招商银行深圳分行\","
                + "\"amount\":\"%s\",\"incomeType\":\"individual\",\"explanation\":\"差旅报销\",\"useCode\":\"-1\",\"useCN\":\"报销\"}";
        // The total is the sum of the two amounts as BigDecimal, e.g. 400.00 + 500.00 = 900.00, or
        // 9000000.00 + 1.00 = 9000001.00.
        PayRequest request = request(PayRequest.class, "pay", "9101000101", "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\""
                + new BigDecimal(amount).add(new BigDecimal(secondAmount)) + "\",\"totalCount\":2,\"details\":["
                + String.format(row, batch + "-1", "王五", amount) + "," + String.format(row, batch + "-2", secondName, secondAmount) + "]}");
        request.getHeader().setSubBizType("pay_for_salary");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        // Sorting by detail sequence id puts the -1 row before the -2 row, so callers can index
        // rows as they were sent.
        Supplier<List<PaymentInfo>> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .sorted(Comparator.comparing(PaymentInfo::getDetailSeqID)).collect(Collectors.toList());
        // Once every row has at least reached SUBMITED, a single queryPay is sent if the first row
        // is still exactly SUBMITED. A batch already settled, e.g. refused at submission, needs no
        // query.
        if (await(stored, l -> l.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId())).get(0).getStatus() == PaymentState.SUBMITED.getId()) {
            new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", "9101000101", "{\"batchSeqId\":\"" + batch + "\"}"),
                    EBContext.getContext());
        }
        // Then waits until every row is past SUBMITED, i.e. has a final status.
        return await(stored, l -> l.stream().allMatch(p -> p.getStatus() > PaymentState.SUBMITED.getId()));
    }

    /**
     * Starts the deposit job (currentAndFixed, the sub business type) of 9101000101 with the detail's fields, and queries it
     * (queryCurrentAndFixed) until it has a final status; the deposit as stored then.
     */
    private static CurAndFixedInfo deposit(String subBizType, String fields) throws Exception {
        // The same batch id, with -1 appended, doubles as detail sequence id and business number,
        // which queryDeposit relies on when it builds its query.
        String batch = "C" + Sequence.gen16Sequence();
        CurrentAndFixedRequest request = request(CurrentAndFixedRequest.class, "currentAndFixed", "9101000101", "{\"batchSeqId\":\"" + batch
                + "\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"" + batch
                + "-1\",\"accNo\":\"9101000101\",\"accName\":\"招商演示集团\",\"acntBank\":\"招商银行深圳分行\",\"currency\":\"CNY\",\"explanation\":\"存款\"," + fields + "}]}");
        request.getHeader().setSubBizType(subBizType);
        new CurrentAndFixedMethod().executeClientRequest(request, EBContext.getContext());
        // The query sub business type prefixes query to the capitalised sub type, e.g.
        // currentToFixed becomes queryCurrentToFixed.
        return queryDeposit(batch, "query" + Character.toUpperCase(subBizType.charAt(0)) + subBizType.substring(1));
    }

    /**
     * Waits for the record to reach SUBMITED, then up to ten pauses of 100 ms (about one second)
     * while it stays exactly SUBMITED. It then queries repeatedly until the status is SUCCESS or
     * FAIL and returns the record as stored then.
     */
    private static CurAndFixedInfo queryDeposit(String batch, String querySubBizType) throws Exception {
        Supplier<CurAndFixedInfo> stored = () -> CurAndFixedService.getInstance().selectByBatchSeqID(batch).get(0);
        await(stored, c -> c.getStatus() >= CurAndFixedState.SUBMITED.getId());
        // the bank's answer to the submission (or its failure) lands a moment after the status moved on: let it settle first
        for (int i = 0; i < 10 && stored.get().getStatus() == CurAndFixedState.SUBMITED.getId(); i++) {
            Thread.sleep(100);
        }
        return await(() -> {
            // The tenant-and-batch key is deleted each round so every query starts without the
            // entry an earlier round left under it.
            CosmicCache.delete("eb_curAndFixedQuery_T0001" + batch);
            QueryCurAndFixedRequest query = request(QueryCurAndFixedRequest.class, "queryCurrentAndFixed", "9101000101",
                    "{\"batchSeqId\":\"" + batch + "\",\"detailSeqID\":\"" + batch + "-1\"}");
            query.getHeader().setSubBizType(querySubBizType);
            try {
                new QueryCurAndFixedMethod().executeClientRequest(query, EBContext.getContext());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return stored.get();
        }, c -> c.getStatus() == CurAndFixedState.SUCCESS.getId() || c.getStatus() == CurAndFixedState.FAIL.getId());
    }

    /**
     * Buys or redeems (the job, its request type) 8801 for the amount from 9101000101 and queries it (the query's request
     * type) until it has a final status; the order as stored then.
     */
    private static <T extends EBRequest, Q extends EBRequest> FinancingInfo financing(Class<T> type, String bizType, Class<Q> queryType,
            String amount) throws Exception {
        // The F batch id with -1 is the single detail's sequence id and business number; the
        // product is always 8801 from 9101000101.
        String batch = "F" + Sequence.gen16Sequence();
        T request = request(type, bizType, "9101000101", "{\"batchSeqId\":\"" + batch + "\",\"details\":[{\"detailSeqID\":\"" + batch
                + "-1\",\"detailBizNo\":\"" + batch + "-1\",\"accNo\":\"9101000101\",\"currency\":\"CNY\",\"productCode\":\"8801\",\"amount\":\""
                + amount + "\"}]}");
        // T is erased at run time, so the request's own class decides between the buy and the
        // redeem job.
        if (request instanceof BuyFinancingRequest) {
            new BuyFinancingMethod().executeClientRequest((BuyFinancingRequest) request, EBContext.getContext());
        } else {
            new RedeemFinancingMethod().executeClientRequest((RedeemFinancingRequest) request, EBContext.getContext());
        }
        Supplier<FinancingInfo> stored = () -> FinancingService.getInstance().selectByBatchSeqID(batch).get(0);
        await(stored, f -> f.getStatus() >= FinancingState.SUBMITED.getId());
        return await(() -> {
            // As in queryDeposit, the tenant-and-batch key is cleared before each query round.
            CosmicCache.delete("eb_queryFinancing_T0001_" + batch);
            // The query's business type is the job's own, capitalised and prefixed, e.g.
            // buyFinancing becomes queryBuyFinancing.
            Q query = request(queryType, "query" + Character.toUpperCase(bizType.charAt(0)) + bizType.substring(1), "9101000101",
                    "{\"batchSeqId\":\"" + batch + "\"}");
            try {
                // The query's own class again picks the buy or the redeem query method.
                if (query instanceof QueryBuyFinancingRequest) {
                    new QueryBuyFinancingMethod().executeClientRequest((QueryBuyFinancingRequest) query, EBContext.getContext());
                } else {
                    new QueryRedeemFinancingMethod().executeClientRequest((QueryRedeemFinancingRequest) query, EBContext.getContext());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return stored.get();
        }, f -> f.getStatus() == FinancingState.SUCCESS.getId() || f.getStatus() == FinancingState.FAIL.getId());
    }

    /**
     * The product codes queryFinancing answers (or its failure) while the login's sign_type is the given one and the key
     * files of the configuration items are the given keys; the held ones afterwards.
     */
    private static String productsWith(String signType, String... configAndKey) {
        // Collects the rows to change in step with the field and the new value for each: first the
        // login's sign_type row, then, for each pair in configAndKey, the certificate rows of that
        // config item. The three lists line up only when each select finds exactly one row.
        List<DynamicObject> rows = new ArrayList<>(ORM.select("aqap_bank_login_config",
                QFilter.of("number=? and bank_config_id=?", "CMB_OPA-1", "sign_type").toArray(), "id"));
        List<String> fields = new ArrayList<>(Collections.singletonList("bank_config_value"));
        List<String> values = new ArrayList<>(Collections.singletonList(signType));
        // configAndKey alternates config item id and key text, so it is walked two entries at a
        // time.
        for (int i = 0; i < configAndKey.length; i += 2) {
            rows.addAll(ORM.select("aqap_bd_cert", QFilter.of("bank_config_id=?", configAndKey[i]).toArray(), "id"));
            fields.add("bank_config_value_tag");
            // The tag stores the base64 of the key text's UTF-8 bytes, so a key given in base64 is
            // encoded a second time.
            values.add(base64(configAndKey[i + 1].getBytes(StandardCharsets.UTF_8)));
        }
        // The old values are kept in row order before each row is overwritten and saved, so the
        // finally block can put them back.
        List<String> held = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            held.add(rows.get(i).getString(fields.get(i)));
            rows.get(i).set(fields.get(i), values.get(i));
            ORM.save(rows.get(i));
        }
        // On success the product codes come back joined by spaces; a gateway or verification
        // failure comes back as the EBServiceException's message, which the key tests compare.
        try {
            return new QueryFinancingMethod().executeClientRequest(request(QueryFinancingRequest.class, "queryFinancing", "9101000101", "{}"),
                    EBContext.getContext()).getBody().getDetails().stream().map(FinancingProductDetail::getProductCode).collect(Collectors.joining(" "));
        } catch (EBServiceException e) {
            return e.getMessage();
        } finally {
            // Runs on success, on the caught failure and on any other exception, so later tests
            // always see the login's original sign type and keys.
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).set(fields.get(i), held.get(i));
                ORM.save(rows.get(i));
            }
        }
    }

    /**
     * Standard base64 with padding and no line breaks, used both for key material sent to the
     * front and for the certificate tags.
     */
    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
