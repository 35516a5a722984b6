/*
 * Runs the bank plug-in's balance, history balance, detail and payment jobs end to end against an
 * NbbFront, with the host started once for the class and pointed at that front's port. Setup adds
 * 1001 extra credits five days back, so one detail query spans more than one page of PAGE records.
 * Each test calls a job through the BankJobs helpers, or directly through BalanceMethod or
 * DetailMethod with EBContext.getContext(), and compares the answer with the front's data. The
 * three payment tests share account 9201000102, so each reads the balance first and checks only
 * the change it made.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.day;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import bankfront.NbbFront;
import host.Host;
import kd.ebg.aqap.banks.nbb.opa.services.payment.batch.BatchPaymentImpl;
import kd.ebg.aqap.banks.nbb.opa.services.payment.single.SinglePaymentImpl;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.detail.DetailMethod;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 宁波银行财资系统 (NBB_OPA, part 021) from the start through the NBCB SDK stand-in (RSA-signed JSON) against the stand-in
 * open platform (bankfront.NbbFront) on the shipped data files, with 1001 more transactions five days ago (more than the
 * plug-in's page of 1000).
 */
public class NbbOpaJobsTest {

    /**
     * The plug-in's detail page size as this test assumes it; the seeded day holds PAGE + 1
     * records so that at least one request past the first page is needed.
     */
    private static final int PAGE = 1000;

    /**
     * Started once in start() and stopped in stop(); the host reaches it through the port written
     * into the host data.
     */
    private static NbbFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Builds 1001 records for day today-5, with amounts 1.00 to 1001.00 and names 客户1 to
        // 客户1001; i = 7 gives amount "7.00" and name 客户7. Each record ends in a comma because the
        // joined text goes directly before the entries already in the array.
        String page = IntStream.rangeClosed(1, PAGE + 1).mapToObj(i -> "{\"accNo\": \"9201000101\", \"date\": \"today-5\", \"time\": \"08:00:00\", "
                + "\"side\": \"C\", \"amount\": \"" + i + ".00\", \"oppAccName\": \"客户" + i + "\"},").collect(Collectors.joining());
        // frontData is handed the array's opening text and that same opening followed by the
        // generated records, so the front starts with the shipped transactions plus the 1001 new
        // ones.
        front = NbbFront.start(frontData("stubs/src/main/resources/bankfront/nbb.json", "\"transactions\": [", "\"transactions\": [" + page), 0);
        // The second and third arguments swap the host data's front address for the port the front
        // actually bound.
        startHost("src/main/resources/host-data.json", "127.0.0.1:18096", "127.0.0.1:" + front.port());
    }

    @AfterClass
    public static void stop() {
        // Stops the host before the front, the reverse of the start order.
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("NBB_OPA");
        // Compares strings, so the scale matters: "800000.00" fails against "800000.0".
        assertEquals("800000.00", balance("9201000101"));
    }

    @Test
    public void historyBalanceGivesTheClosingBalanceOfTheDay() {
        // One and two days back give different closing balances, so a job that ignored the
        // requested date could not pass both.
        assertEquals("798200.00", historyBalance("9201000101", 1));
        assertEquals("800700.00", historyBalance("9201000101", 2));
    }

    @Test
    public void todayAndHistoryDetailGiveTheFrontsTransactions() {
        // Going by the expected strings, the two numbers choose the window in days ago (0, 0 is
        // today only; 2, 1 covers two days back through yesterday); each entry reads debit/credit
        // and then the counterparty name.
        assertEquals("0.00/1800.00 客户寅", details("9201000101", "detail", 0, 0));
        assertEquals("0.00/6000.00 客户子, 2500.00/0.00 供应商丑", details("9201000101", "detail", 2, 1));
    }

    @Test
    public void detailOfMoreRecordsThanAPageGivesEachRecordOnce() {
        // startDate and endDate are both the seeded day, and pageSize asks for 2000, twice the
        // page, so the answer must gather every page of that day.
        DetailRequest request = request(DetailRequest.class, "detail", "9201000101",
                "{\"startDate\":\"" + day(5) + "\",\"endDate\":\"" + day(5) + "\",\"pageSize\":" + 2 * PAGE + "}");
        // Sets the operation name on the header that request() built; DetailMethod is called
        // directly and not through a BankJobs helper.
        request.getHeader().setOperationName("detail");
        List<Detail> details = new DetailMethod().executeClientRequest(request, EBContext.getContext()).getBody().getDetails();
        // Both sides are sorted as strings and compared as lists, so order does not matter but a
        // record returned twice or missing changes the list and fails the test.
        assertEquals(IntStream.rangeClosed(1, PAGE + 1).mapToObj(i -> i + ".00 客户" + i).sorted().collect(Collectors.toList()),
                details.stream().map(d -> d.getCreditAmount() + " " + d.getOppAccName()).sorted().collect(Collectors.toList()));
    }

    @Test
    public void singlePayThenQueryGivesTheFrontsStatus() throws Exception {
        // Reads the balance first because the batch and salary tests pay from the same account.
        BigDecimal before = new BigDecimal(balance("9201000102"));
        PaymentInfo done = pay("9201000102", "pay", new String[] {"9201000103", "宁波供应商甲", "宁波银行", "300.00"}).get(0);
        // A single-row pay must be routed to SinglePaymentImpl; the batch tests expect
        // BatchPaymentImpl for two or more rows.
        assertEquals(SinglePaymentImpl.class.getName(), done.getImplClassName());
        assertEquals(done.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        // 90000.00 is more than the account can pay, so the front refuses it; the helper returns
        // the stored PaymentInfo with its status and error text.
        PaymentInfo refused = pay("9201000102", "pay", new String[] {"9558800054", "供应商卯", "招商银行", "90000.00"}).get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getErrorMsg(), refused.getErrorMsg().contains("余额不足"));
        // Only the 300.00 transfer is taken off; the refused 90000.00 must leave the balance
        // unchanged.
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("9201000102")));
    }

    @Test
    public void batchPayThenQueryGivesEachRowsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("9201000102"));
        // Two rows go out in one pay call: the 500.00 row succeeds and the 90000.00 row fails,
        // each with its own status.
        List<PaymentInfo> batch = pay("9201000102", "pay", new String[] {"9558800055", "供应商辰", "招商银行", "500.00"},
                new String[] {"9558800056", "供应商巳", "工商银行", "90000.00"});
        assertEquals(BatchPaymentImpl.class.getName(), batch.get(0).getImplClassName());
        assertEquals(batch.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) batch.get(0).getStatus());
        assertEquals(batch.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) batch.get(1).getStatus());
        // Example: a balance of 10000.00 before must read 9500.00 after, since only the successful
        // row is debited.
        assertEquals(before.subtract(new BigDecimal("500.00")), new BigDecimal(balance("9201000102")));
    }

    @Test
    public void salaryPayThenQueryGivesEachRowsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("9201000102"));
        // The fifth value of each row marks an individual payee; the middle 90000.00 row fails
        // while the rows on either side succeed.
        List<PaymentInfo> salary = pay("9201000102", "pay_for_salary", new String[] {"6230000021", "赵一", "宁波银行", "1000.00", "individual"},
                new String[] {"6230000022", "钱二", "宁波银行", "90000.00", "individual"}, new String[] {"6230000023", "孙三", "宁波银行", "1200.00", "individual"});
        assertEquals(BatchPaymentImpl.class.getName(), salary.get(0).getImplClassName());
        assertEquals(salary.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(0).getStatus());
        assertEquals(salary.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) salary.get(1).getStatus());
        assertEquals(salary.get(2).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(2).getStatus());
        // 1000.00 + 1200.00 = 2200.00 leaves the account; the failed row's 90000.00 does not.
        assertEquals(before.subtract(new BigDecimal("2200.00")), new BigDecimal(balance("9201000102")));
    }

    /** The account's balance at the end of the day, as the history balance job answers it. */
    private static String historyBalance(String accNo, int daysAgo) {
        // Asks the balance job for the single day daysAgo by setting startDate and endDate to the
        // same day.
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", accNo,
                "{\"startDate\":\"" + day(daysAgo) + "\",\"endDate\":\"" + day(daysAgo) + "\"}");
        Balance balance = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances().get(0);
        // Returns the error text in place of a balance, so a refused query fails the assertion
        // with the bank's message shown as the actual value.
        return balance.getError() == null ? balance.getCurrentBalance() : balance.getError();
    }
}
