/*
 * Runs the CMBC_DC jobs end to end. The class setup starts a CMBC front on port 0 with 25 extra
 * credits dated three days back. It then starts the host with its front port pointed at that front
 * and one extra payment record, M1. Each test calls the jobs through the shared BankJobs helpers
 * and checks the text they return or the PaymentInfo rows they leave behind. All tests share one
 * front and one host, so each checks only records it makes itself or data set up here.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;
import static kd.ebg.aqap.mservice.BoshJobsTest.payOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bankfront.CmbcFront;
import host.Host;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.PaymentImpl;
import kd.ebg.aqap.banks.cmbc.dc.services.payment.QueryPaymentImpl;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 民生银行 (CMBC_DC, part 012) from the start against its stand-in front (HTTP /cmbc/b2e, GBK <CMBC> XML): the shipped data
 * files, with 25 more transactions three days ago (more than the plug-in's page of 20), and in the host a payment the bank
 * never received. The bank has no balance service here, so payments are seen in the payer's detail.
 */
public class CmbcJobsTest {

    private static final String PAYER = "6601000102";
    private static final String CMBC = "中国民生银行";

    private static CmbcFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Builds 25 credit records for account 6601000101. The time field is 1000 followed by the
        // two-digit index, so i = 7 gives 100007 and each record has its own time.
        StringBuilder older = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            older.append("{\"accNo\": \"6601000101\", \"date\": \"today-3\", \"time\": \"1000").append(String.format("%02d", i))
                    .append("\", \"side\": \"C\", \"amount\": \"1.00\", \"oppAccName\": \"客户").append(i).append("\"},");
        }
        // The added records go right after the opening of the transactions array, and each ends
        // with a comma, so the shipped records follow them.
        front = CmbcFront.start(frontData("stubs/src/main/resources/bankfront/cmbc.json", "\"transactions\": [", "\"transactions\": [" + older), 0);
        // The shipped host data names the front's port as 18105, and swapping in front.port()
        // sends the host to this front. The added M1 row names PaymentImpl and QueryPaymentImpl,
        // so a status query for it goes to the CMBC query class.
        startHost("src/main/resources/host-data.json", "\"18105\"", "\"" + front.port() + "\"",
                "\"aqap_bd_paymentinfo\": [", "\"aqap_bd_paymentinfo\": [{\"custom_id\": \"T0001\", \"bank_version_id\": \"CMBC_DC\", "
                        + "\"acc_no\": \"" + PAYER + "\", \"batch_seq_id\": \"M1\", \"detail_seq_id\": \"M1-1\", \"bank_batch_seq_id\": \"M1\", "
                        + "\"bank_detail_seq_id\": \"M1-1\", \"amount\": 10.0, \"currency\": \"CNY\", \"status_id\": 10, \"status_msg\": \"银行已接收\", "
                        + "\"impl_class_name\": \"" + PaymentImpl.class.getName() + "\", \"query_impl_class_name\": \"" + QueryPaymentImpl.class.getName()
                        + "\", \"update_operation\": \"system\"},");
    }

    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
    }

    @Test
    public void todayAndHistoryDetailGiveTheFrontsTransactions() throws Exception {
        assertListed("CMBC_DC");
        // Each entry reads debit/credit and then the counterparty, so 0.00/2100.00 is a 2100.00
        // credit from today (days 0 to 0).
        assertEquals("0.00/2100.00 客户辰", details("6601000101", "detail", 0, 0));
        assertEquals("4200.00/0.00 供应商卯", details("6601000101", "detail", 1, 1));
        // asked apart, as the bank refuses today and earlier days in one query
        assertEquals("0.00/2100.00 客户辰, 4200.00/0.00 供应商卯", details("6601000101", "detail", 1, 0));
    }

    @Test
    public void detailReadsPagesUntilTheTotalAndNoRecordIsNoError() {
        // Days 3 to 3 hold only the 25 records added at start. 25 records need two pages of 20, so
        // a count of 25 shows the second page of 5 was read.
        String older = details("6601000101", "detail", 3, 3);
        assertEquals(older, 25, older.split(", ").length);
        assertTrue(older, older.contains("0.00/1.00 客户25"));
        // Two days back has no record, and the result is an empty text rather than an error.
        assertEquals("", details("6601000101", "detail", 2, 2));
    }

    @Test
    public void sameBankAndOtherBankPayThenQueryMoveTheMoneyAndALackOfFundsFails() throws Exception {
        // A same-bank payment: the payee's bank is a CMBC branch, and the row must be handled by
        // PaymentImpl.
        PaymentInfo same = payOne(PAYER, "货款", "6601009901", "民生客户甲", CMBC + "北京分行", "北京", "120.00");
        assertEquals(PaymentImpl.class.getName(), same.getImplClassName());
        assertEquals(same.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) same.getStatus());
        PaymentInfo other = payOne(PAYER, "货款", "6222000401", "上海客户乙", "工商银行上海分行", "上海", "130.00");
        assertEquals(other.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) other.getStatus());
        // to a person at another bank the explanation goes as use|explanation
        PaymentInfo person = pay(PAYER, "pay", new String[] {"6222000402", "上海客户丙", "工商银行上海分行", "140.00", "individual"}).get(0);
        assertEquals(person.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) person.getStatus());
        // This amount is far over the payer's funds. The bank refuses it, the row ends FAIL with
        // 余额不足 in its bank message, and the check below confirms it left no debit in today's
        // detail.
        PaymentInfo refused = payOne(PAYER, "货款", "6222000401", "上海客户乙", "工商银行上海分行", "上海", "900000.00");
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        String today = details(PAYER, "detail", 0, 0);
        assertTrue(today, today.contains("120.00/0.00 民生客户甲") && today.contains("130.00/0.00 上海客户乙")
                && today.contains("140.00/0.00 上海客户丙") && !today.contains("900000"));
    }

    @Test
    public void queryOfAPaymentTheBankNeverReceivedFailsIt() throws Exception {
        // Queries batch M1, which exists only in the host data and was never sent to the front.
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", PAYER, "{\"batchSeqId\":\"M1\"}"), EBContext.getContext());
        // The test reads the outcome from the stored row, polling until its status is no longer
        // SUBMITED.
        PaymentInfo failed = await(() -> PaymentInfoService.getInstance().selectByBatchSeqID("M1").get(0), p -> p.getStatus() != PaymentState.SUBMITED.getId());
        assertEquals(failed.getStatusMsg(), PaymentState.FAIL.getId(), (int) failed.getStatus());
        assertTrue(failed.getBankMsg(), failed.getBankMsg().contains("原交易M1不存在"));
    }

}
