/*
 * Drives the bank plug-in's balance, detail and payment jobs against an OcbcFront over HTTP, with
 * the host started once for the class. Setup adds one credit yesterday to the first account and
 * 501 credits two days back to the second, so a day needs two requests at the bank's 500 records
 * each. It also adds a host account, 8701000109, that the front does not know, to check how a
 * refused balance and a refused transfer are reported. Tests call the BankJobs helpers or
 * BalanceMethod with EBContext.getContext().
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import bankfront.OcbcFront;
import host.Host;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 华侨永亨银行 (OCBC_DC, part 023) from the start against the stand-in direct-link client over HTTP; the shipped data
 * files, with one more transaction yesterday and 501 on the second account two days ago, and in the host an account the
 * front does not hold.
 */
public class OcbcJobsTest {

    /**
     * Started before the host so its port can be written into the host data.
     */
    private static OcbcFront front;

    @BeforeClass
    public static void start() throws Exception {
        StringBuilder records = new StringBuilder();
        // 501 records, 1.00 to 501.00, one more than a bank answer holds, so the second page
        // carries exactly one record.
        for (int i = 1; i <= 501; i++) {
            records.append("{\"accNo\": \"8701000102\", \"date\": \"today-2\", \"side\": \"C\", \"amount\": \"").append(i).append(".00\", \"oppAccName\": \"客户丁\"},");
        }
        // The yesterday credit of 70.00 and the 501 generated records go in front of the shipped
        // transactions; each ends with a comma so the shipped entries follow.
        front = OcbcFront.start(frontData("stubs/src/main/resources/bankfront/ocbc.json", "\"transactions\": [",
                "\"transactions\": [{\"accNo\": \"8701000101\", \"date\": \"today-1\", \"side\": \"C\", \"amount\": \"70.00\", \"oppAccName\": \"客户丙\"}," + records), 0);
        // The first pair swaps the shipped port for the front's; the second pair puts account
        // 8701000109 at the head of aqap_bank_acnt, under the same bank version and login as the
        // other accounts, so the host routes it to this front.
        startHost("src/main/resources/host-data.json", "\"18091\"", "\"" + front.port() + "\"",
                "\"aqap_bank_acnt\": [", "\"aqap_bank_acnt\": [{\"number\": \"8701000109\", \"name\": \"华侨未开户\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"OCBC_DC\", \"bank_login_id\": \"OCBC-1\", \"iso_currency\": \"CNY\", \"enable\": \"1\"},");
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsHeldAndAvailableBalances() throws Exception {
        assertListed("OCBC_DC");
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", "8701000101", "{}");
        Balance balance = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances().get(0);
        // The held and available balances differ (500000.00 and 490000.00), so swapping the two
        // fields fails the test.
        assertEquals(balance.getError(), "500000.00 490000.00", balance.getCurrentBalance() + " " + balance.getAvailableBalance());
    }

    @Test
    public void balanceOfAnAccountTheFrontDoesNotHoldGivesItsRefusal() {
        // The balance helper gives the error text when the bank refuses, so an account unknown to
        // the front yields the refusal message in place of a number.
        assertEquals("查询余额出现异常", balance("8701000109"));
    }

    @Test
    public void detailGivesTodaysAndThePastDaysTransactionsInCents() {
        // Amounts go through the plug-in's cent conversion; 1500.00 coming back unchanged shows
        // that the conversion and its reverse agree.
        assertEquals("0.00/1500.00 客户甲", details("8701000101", "detail", 0, 0));
        // Yesterday alone holds the added 70.00 credit and a shipped 2500.00 debit; the next line
        // widens the window to today and adds the 1500.00 credit.
        assertEquals("0.00/70.00 客户丙, 2500.00/0.00 供应商乙", details("8701000101", "detail", 1, 1));
        assertEquals("0.00/1500.00 客户甲, 0.00/70.00 客户丙, 2500.00/0.00 供应商乙", details("8701000101", "detail", 1, 0));
        // the bank answers 500 records a request: a day with more is asked for page by page
        assertEquals(501, details("8701000102", "detail", 2, 2).split(", ").length);
    }

    /**
     * Both transfers leave 8701000102, and the second goes to the first demo account.
     */
    @Test
    public void payThenQueryGivesEachTransfersStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("8701000102"));
        List<PaymentInfo> paid = pay("8701000102", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "300.00"},
                new String[] {"8701000101", "华侨演示公司", "华侨永亨银行", "9000.00"});
        // Each row gets its own status: the 300.00 row succeeds and the 9000.00 row fails with an
        // insufficient-balance message.
        assertEquals(paid.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.get(0).getStatus());
        assertEquals(paid.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) paid.get(1).getStatus());
        assertTrue(paid.get(1).getBankMsg(), paid.get(1).getBankMsg().contains("余额不足"));
        // Only the successful row lowers the balance.
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("8701000102")));
        // The paid amount also shows up as today's debit in the detail query, so the front records
        // the transfer as a transaction.
        assertTrue(details("8701000102", "detail", 0, 0).contains("300.00/0.00 供应商丁"));
    }

    @Test
    public void transferTheFrontRefusesIsLeftUnknown() throws Exception {
        // 8701000109 exists in the host but not at the front, so the front refuses the transfer.
        PaymentInfo refused = pay("8701000109", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "10.00"}).get(0);
        // An account the front does not hold leaves the payment UNKNOWN instead of FAIL, and the
        // bank's message is kept in bankMsg.
        assertEquals(refused.getStatusMsg(), PaymentState.UNKNOWN.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("不存在"));
    }
}
