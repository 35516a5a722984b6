/*
 * Exercises BOSH_DC balance, history balance, detail, single and salary payments, and a query for
 * a payment the bank never received. start seeds the host data by text replacement: the bank and
 * sign-server ports, an account 9901000109 the bank does not hold, and a stored payment H1 from
 * PAYER. Payment tests use PAYER and check the balance before and after, so they hold up while
 * other tests change it. payOne is package-visible and also serves other bank plug-in tests.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.day;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import bankfront.BoshFront;
import host.Host;
import kd.ebg.aqap.banks.bosh.dc.service.payment.PaymentImpl;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 上海银行 (BOSH_DC, part 006) from the start against its stand-in bank (HTTP /CM/APIReqServlet, GBK form, session from a
 * signed login) and sign server (TCP, really signing): the shipped data files, and in the host an account the bank does
 * not hold and a payment the bank never received.
 */
public class BoshJobsTest {

    /**
     * The paying account for every payment test and the owner of the seeded payment H1.
     */
    private static final String PAYER = "9901000102";

    private static BoshFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Bank and sign server both start on port 0; their ports are read back with port() and
        // signPort().
        front = BoshFront.start("stubs/src/main/resources/bankfront/bosh.json", 0, 0);
        // The last two pairs replace the opening of the aqap_bank_acnt and aqap_bd_paymentinfo
        // arrays with the same opening followed by one extra row: the unheld account and the
        // payment H1 with bank ids H1 and H1-1.
        startHost("src/main/resources/host-data.json", "\"18103\"", "\"" + front.port() + "\"", "\"18104\"", "\"" + front.signPort() + "\"",
                "\"aqap_bank_acnt\": [", "\"aqap_bank_acnt\": [{\"number\": \"9901000109\", \"name\": \"上海未开户\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"BOSH_DC\", \"bank_login_id\": \"BOSH_DC-1\", \"iso_currency\": \"CNY\", \"bank_name\": \"上海银行\", \"enable\": \"1\"},",
                "\"aqap_bd_paymentinfo\": [", "\"aqap_bd_paymentinfo\": [{\"custom_id\": \"T0001\", \"bank_version_id\": \"BOSH_DC\", "
                        + "\"acc_no\": \"" + PAYER + "\", \"batch_seq_id\": \"H1\", \"detail_seq_id\": \"H1-1\", \"bank_batch_seq_id\": \"H1\", "
                        + "\"bank_detail_seq_id\": \"H1-1\", \"amount\": 10.0, \"currency\": \"CNY\", \"status_id\": 10, \"status_msg\": \"银行已受理\", "
                        + "\"impl_class_name\": \"" + PaymentImpl.class.getName() + "\", "
                        + "\"query_impl_class_name\": \"kd.ebg.aqap.banks.bosh.dc.service.payment.QueryPaymentImpl\", \"update_operation\": \"system\"},");
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    /**
     * Prints each balance as current/available, or its error text, joined by spaces in the order
     * returned.
     */
    private static String balances(String accNo, String body) {
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", accNo, body);
        List<Balance> balances = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances();
        return balances.stream().map(b -> b.getError() != null ? b.getError() : b.getCurrentBalance() + "/" + b.getAvailableBalance()).collect(Collectors.joining(" "));
    }

    @Test
    public void balanceGivesTheFrontsBalanceAndAvailableBalance() throws Exception {
        assertListed("BOSH_DC");
        assertEquals("600000.00/550000.00", balances("9901000101", "{}"));
    }

    @Test
    public void historyBalanceGivesEachDaysClosingBalance() {
        // Two days ago gives 601200.00 and yesterday 598700.00, one balance per day with the older
        // day first.
        assertEquals("601200.00/601200.00 598700.00/598700.00", balances("9901000101", "{\"startDate\":\"" + day(2) + "\",\"endDate\":\"" + day(1) + "\"}"));
    }

    @Test
    public void todayAndHistoryDetailGiveTheFrontsTransactions() {
        assertEquals("0.00/1300.00 客户寅", details("9901000101", "detail", 0, 0));
        assertEquals("0.00/8000.00 客户子, 2500.00/0.00 供应商丑", details("9901000101", "detail", 2, 1));
    }

    @Test
    public void noRecordIsAnEmptyDetailOnlyWhenTheBalanceOfTheAccountCanBeRead() {
        // A day with no records gives an empty detail only for an account whose balance can be
        // read. For 9901000109 the balance comes back as an error text and the detail call throws
        // with C6666 in its message.
        assertEquals("", details("9901000101", "detail", 5, 5));
        assertEquals("查询余额出现异常", balance("9901000109"));
        try {
            details("9901000109", "detail", 5, 5);
            // fail throws an AssertionError, which is an Error, so the catch below does not
            // swallow it.
            org.junit.Assert.fail("no record taken for an account the bank does not hold");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("C6666"));
        }
    }

    @Test
    public void sameBankSameCityAndOtherCityPayThenQueryMoveTheMoneyAndALackOfFundsFails() throws Exception {
        BigDecimal before = new BigDecimal(balance(PAYER));
        // Three payees in turn: the same bank, another bank in the same city (上海), and another
        // bank in another city (深圳).
        assertEquals(PaymentState.SUCCESS.getId(), (int) payOne(PAYER, "货款", "9901000188", "上海客户甲", "上海银行浦东支行", "上海", "100.00").getStatus());
        PaymentInfo sameCity = payOne(PAYER, "货款", "6222000201", "上海客户乙", "工商银行上海分行", "上海", "200.00");
        assertEquals(PaymentImpl.class.getName(), sameCity.getImplClassName());
        assertEquals(sameCity.getBankMsg(), PaymentState.SUCCESS.getId(), (int) sameCity.getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), (int) payOne(PAYER, "货款", "6222000202", "深圳客户丙", "招商银行深圳分行", "深圳", "300.00").getStatus());
        PaymentInfo refused = payOne(PAYER, "货款", "6222000202", "深圳客户丙", "招商银行深圳分行", "深圳", "900000.00");
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        // The three successes total 100.00 + 200.00 + 300.00 = 600.00. The refused 900000.00 is
        // not debited.
        assertEquals(before.subtract(new BigDecimal("600.00")), new BigDecimal(balance(PAYER)));
        // Today's detail shows the same-city payment with 200.00 in the first figure.
        assertTrue(details(PAYER, "detail", 0, 0).contains("200.00/0.00 上海客户乙"));
    }

    @Test
    public void salaryPaysEachRowAtThisAndAnotherBankAndReportsTheRowThatFailed() throws Exception {
        BigDecimal before = new BigDecimal(balance(PAYER));
        // Each row adds a fifth field, the payee type individual; the third row's 900000.00
        // exceeds the balance.
        List<PaymentInfo> salary = pay(PAYER, "pay_for_salary", new String[] {"6229000301", "周一", "上海银行", "1000.00", "individual"},
                new String[] {"6227000302", "吴二", "建设银行上海分行", "2000.00", "individual"},
                new String[] {"6227000303", "郑三", "建设银行上海分行", "900000.00", "individual"});
        // Salary goes through the salary PaymentImpl and QueryPaymentImpl, not the ordinary ones
        // checked in the single-payment test.
        assertEquals(kd.ebg.aqap.banks.bosh.dc.service.payment.salary.PaymentImpl.class.getName(), salary.get(0).getImplClassName());
        assertEquals(kd.ebg.aqap.banks.bosh.dc.service.payment.salary.QueryPaymentImpl.class.getName(), salary.get(0).getQueryImplClassName());
        // Any state other than success or failure prints its status message, so an unfinished row
        // shows up in the assertion text.
        assertEquals("成功 成功 失败", salary.stream().map(p -> p.getStatus() == PaymentState.SUCCESS.getId() ? "成功"
                : p.getStatus() == PaymentState.FAIL.getId() ? "失败" : p.getStatusMsg()).collect(Collectors.joining(" ")));
        // Only the two successful rows leave the account: 1000.00 + 2000.00 = 3000.00.
        assertEquals(before.subtract(new BigDecimal("3000.00")), new BigDecimal(balance(PAYER)));
    }

    @Test
    public void queryOfAPaymentTheBankNeverReceivedLeavesItUnknown() throws Exception {
        // Queries the seeded H1, which the bank has no record of. The wait ends when its status
        // leaves SUBMITED, and the result must be UNKNOWN with a bank message mentioning 原交易
        // (original transaction).
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", PAYER, "{\"batchSeqId\":\"H1\"}"), EBContext.getContext());
        PaymentInfo unknown = await(() -> PaymentInfoService.getInstance().selectByBatchSeqID("H1").get(0), p -> p.getStatus() != PaymentState.SUBMITED.getId());
        assertEquals(unknown.getStatusMsg(), PaymentState.UNKNOWN.getId(), (int) unknown.getStatus());
        assertTrue(unknown.getBankMsg(), unknown.getBankMsg().contains("原交易"));
    }

    /**
     * Pays one payment from the account to a payee in the city with the explanation, queries it; the payment when it is
     * done (also for the other bank plug-in tests whose payees need a city or an explanation).
     */
    static PaymentInfo payOne(String accNo, String explanation, String incomeAccNo, String incomeAccName, String incomeBank, String incomeCity,
            String amount) throws Exception {
        // A fresh batch id per call, with the single detail as batch plus "-1", so the lookups
        // below find only this payment.
        String batch = "S" + Sequence.gen16Sequence();
        PayRequest request = request(PayRequest.class, "pay", accNo, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"" + incomeAccNo + "\",\"incomeAccName\":\""
                + incomeAccName + "\",\"incomeBankName\":\"" + incomeBank + "\",\"incomeCity\":\"" + incomeCity + "\",\"amount\":\"" + amount
                + "\",\"incomeType\":\"company\",\"explanation\":\"" + explanation + "\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        request.getHeader().setSubBizType("pay");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        Supplier<PaymentInfo> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).get(0);
        // The query is sent only after the payment has reached at least SUBMITED, which relies on
        // state ids being ordered.
        assertTrue(await(stored, p -> p.getStatus() >= PaymentState.SUBMITED.getId()).getStatus() >= PaymentState.SUBMITED.getId());
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", accNo, "{\"batchSeqId\":\"" + batch + "\"}"),
                EBContext.getContext());
        // Returns once the query has moved the payment past SUBMITED, to success, failure or
        // another final state.
        return await(stored, p -> p.getStatus() > PaymentState.SUBMITED.getId());
    }
}
