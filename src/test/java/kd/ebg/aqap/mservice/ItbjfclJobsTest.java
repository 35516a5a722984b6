/*
 * Runs the ITBJFCL_DC jobs end to end against one ItreasuryFront over HTTP and one host, which all
 * tests share. start() shrinks the front's page size to 2, adds a credit from yesterday, and seeds
 * the host with an account the front lacks and a payment the front never received. The tests cover
 * batch and history balance, a refused balance, detail over one or more pages, a pay then query,
 * and a query of the unknown payment. balances() calls BalanceMethod directly where a test needs
 * the whole list and not one figure.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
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

import bankfront.ItreasuryFront;
import host.Host;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 中国信科财务公司 (ITBJFCL_DC, part 019) from the start against the iTreasury stand-in front over HTTP; the shipped data files,
 * with one more transaction yesterday and two records a page for the detail's paging, and in the host an account the
 * front does not hold and a payment the front never received.
 */
public class ItbjfclJobsTest {

    private static ItreasuryFront front;

    @BeforeClass
    public static void start() throws Exception {
        // A page size of 2 makes the three-row range in the detail test span two pages; the 70.00
        // credit yesterday on 8101000101 adds a third row.
        front = ItreasuryFront.start(frontData("stubs/src/main/resources/bankfront/itbjfcl.json", "\"pageSize\": 10", "\"pageSize\": 2",
                "\"transactions\": [", "\"transactions\": [{\"accNo\": \"8101000101\", \"date\": \"today-1\", \"side\": \"C\", \"amount\": \"70.00\", \"oppAccName\": \"客户丙\"},"), 0);
        // The host's "18085" port setting is replaced by the front's real port.
        startHost("src/main/resources/host-data.json", "\"18085\"", "\"" + front.port() + "\"",
                "\"aqap_bank_acnt\": [", "\"aqap_bank_acnt\": [{\"number\": \"8101000109\", \"name\": \"信科未开户\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"ITBJFCL_DC\", \"bank_login_id\": \"ITBJFCL-1\", \"iso_currency\": \"CNY\", \"enable\": \"1\"},",
                "\"aqap_bd_paymentinfo\": [", "\"aqap_bd_paymentinfo\": [{\"custom_id\": \"T0001\", \"bank_version_id\": \"ITBJFCL_DC\", "
                        + "\"acc_no\": \"8101000102\", \"batch_seq_id\": \"X1\", \"detail_seq_id\": \"X1-1\", \"bank_batch_seq_id\": \"X1\", "
                        + "\"bank_detail_seq_id\": \"X1-1\", \"amount\": 10.0, \"currency\": \"CNY\", \"status_id\": 10, \"status_msg\": \"银行处理中\", "
                        + "\"query_impl_class_name\": \"kd.ebg.aqap.banks.itbjfcl.dc.services.payment.QueryPayImpl\", \"update_operation\": \"system\"},");
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    /**
     * Returns every Balance from the response, one per account for accNos or one per day for a
     * date range.
     */
    private static List<Balance> balances(String accNo, String body) {
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", accNo, body);
        return new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances();
    }

    @Test
    public void batchBalanceGivesTheFrontsActualAndAvailableBalances() throws Exception {
        assertListed("ITBJFCL_DC");
        // Two accounts in one request; the request's own accNo is the first of them.
        List<Balance> balances = balances("8101000101", "{\"accNos\":[\"8101000101\",\"8101000102\"]}");
        assertEquals(2, balances.size());
        assertEquals(balances.get(0).getError(), "8101000101 300000.00 280000.00",
                balances.get(0).getAccNo() + " " + balances.get(0).getCurrentBalance() + " " + balances.get(0).getAvailableBalance());
        // A null error on the second account means it was answered without error.
        assertEquals("8101000102 null", balances.get(1).getAccNo() + " " + balances.get(1).getError());
    }

    @Test
    public void historyBalanceGivesEachDaysClosingBalance() {
        List<Balance> balances = balances("8101000101", "{\"startDate\":\"" + day(2) + "\",\"endDate\":\"" + day(1) + "\"}");
        // Days 2 to 1 give two closing balances in list order.
        assertEquals("300530.00 298800.00", balances.stream().map(Balance::getCurrentBalance).collect(Collectors.joining(" ")));
    }

    @Test
    public void balanceOfAnAccountTheFrontDoesNotHoldGivesItsRefusal() {
        // For an account the front lacks, the balance helper returns the host's error text instead
        // of a figure.
        assertEquals("查询余额出现异常", balance("8101000109"));
    }

    @Test
    public void detailGivesTheFrontsTransactionsOnePageOrMore() {
        // Day 0 alone fits in one page.
        assertEquals("0.00/1200.00 客户甲", details("8101000101", "detail", 0, 0));
        assertEquals("0.00/70.00 客户丙, 1800.00/0.00 供应商乙", details("8101000101", "detail", 1, 1));
        // Days 1 to 0 give three rows, more than a page of 2, so this passes only if the job
        // fetches the second page.
        assertEquals("0.00/1200.00 客户甲, 0.00/70.00 客户丙, 1800.00/0.00 供应商乙", details("8101000101", "detail", 1, 0));
    }

    @Test
    public void payThenQueryGivesEachInstructionsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("8101000102"));
        // The second row's 9000.00 is more than 8101000102 holds and is refused; only the 300.00
        // leaves.
        List<PaymentInfo> paid = pay("8101000102", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "300.00"},
                new String[] {"8101000101", "信科演示公司", "中国信科财务公司", "9000.00"});
        assertEquals(paid.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.get(0).getStatus());
        assertEquals(paid.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) paid.get(1).getStatus());
        assertTrue(paid.get(1).getBankMsg(), paid.get(1).getBankMsg().contains("余额不足"));
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("8101000102")));
        // Today's detail for the payer shows the 300.00 debit that the front booked.
        assertTrue(details("8101000102", "detail", 0, 0).contains("300.00/0.00 供应商丁"));
    }

    @Test
    public void queryOfAnInstructionTheFrontNeverReceivedLeavesItUnknown() throws Exception {
        QueryPayRequest query = request(QueryPayRequest.class, "queryPay", "8101000102", "{\"batchSeqId\":\"X1\"}");
        new QueryPayMethod().executeClientRequest(query, EBContext.getContext());
        // The query is sent once, then the stored row is polled until its status moves off
        // SUBMITED.
        PaymentInfo unknown = await(() -> PaymentInfoService.getInstance().selectByBatchSeqID("X1").get(0),
                p -> p.getStatus() != PaymentState.SUBMITED.getId());
        // The front has no record of X1, so the host marks it UNKNOWN and not FAIL.
        assertEquals(unknown.getStatusMsg(), PaymentState.UNKNOWN.getId(), (int) unknown.getStatus());
    }
}
