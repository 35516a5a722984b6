/*
 * Runs the GZRCB_DC bank jobs end to end through the shared BankJobs helpers. A class-level setup
 * starts the front from its data file with some text replaced, then starts the host with its data
 * pointed at that front's port. Each test then drives balance, detail, pay or query and checks
 * what the host returns or stores. All tests share one front and host, and 8601000102 is paid from
 * by several tests, so its checks compare balances before and after rather than fixed amounts.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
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

import bankfront.GzrcbFront;
import host.Host;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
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
 * 广州农商银行 (GZRCB_DC, part 015) from the start against its stand-in front over TCP in GB18030 (31-char head + XML),
 * salary files through the front proxy on the same port; the shipped data files, with two more transactions yesterday
 * and two records a page, and in the host an account the front does not hold and a payment the front never received.
 */
public class GzrcbJobsTest {

    /**
     * Shared by every test. It is started with 0 as its port argument, and its real port is read
     * back through port() when the host data is edited.
     */
    private static GzrcbFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Two edits to the front data. The page size drops from 10 to 2, and two credits dated
        // today-1 are put first in the transaction list. Yesterday then holds three records for
        // 8601000101, which needs two pages of two.
        front = GzrcbFront.start(frontData("stubs/src/main/resources/bankfront/gzrcb.json", "\"pageSize\": 10", "\"pageSize\": 2",
                "\"transactions\": [", "\"transactions\": [{\"accNo\": \"8601000101\", \"date\": \"today-1\", \"side\": \"C\", \"amount\": \"70.00\", \"oppAccName\": \"客户丙\"},"
                        + "{\"accNo\": \"8601000101\", \"date\": \"today-1\", \"side\": \"C\", \"amount\": \"80.00\", \"oppAccName\": \"客户丁\"},"), 0);
        // The host must start after the front because its data needs front.port() in place of
        // "18090". It also gains account 8601000109, which the front does not hold, and a stored
        // payment G1 on 8601000102 that the front was never sent.
        startHost("src/main/resources/host-data.json", "\"18090\"", "\"" + front.port() + "\"",
                "\"aqap_bank_acnt\": [", "\"aqap_bank_acnt\": [{\"number\": \"8601000109\", \"name\": \"广农商未开户\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"GZRCB_DC\", \"bank_login_id\": \"GZRCB-1\", \"iso_currency\": \"CNY\", \"enable\": \"1\"},",
                "\"aqap_bd_paymentinfo\": [", "\"aqap_bd_paymentinfo\": [{\"custom_id\": \"T0001\", \"bank_version_id\": \"GZRCB_DC\", "
                        + "\"acc_no\": \"8601000102\", \"batch_seq_id\": \"G1\", \"detail_seq_id\": \"G1-1\", \"bank_batch_seq_id\": \"G1\", "
                        + "\"bank_detail_seq_id\": \"G1-1\", \"amount\": 10.0, \"currency\": \"CNY\", \"status_id\": 10, \"status_msg\": \"银行已经接收\", "
                        + "\"impl_class_name\": \"kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner.CompanyPayImpl\", "
                        + "\"query_impl_class_name\": \"kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner.CompanyPayQueryImpl\", \"update_operation\": \"system\"},");
    }

    @AfterClass
    public static void stop() throws Exception {
        // The host is stopped before the front, so its jobs are not left calling a front that has
        // already gone.
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("GZRCB_DC");
        // No test pays from 8601000101, so its balance stays at the front data's figure in
        // whatever order the tests run.
        assertEquals("300000.00", balance("8601000101"));
    }

    @Test
    public void balanceOfAnAccountTheFrontDoesNotHoldGivesItsRefusal() {
        // The front refuses an account it does not hold, and the host gives its balance-error text
        // instead of an amount.
        assertEquals("查询余额出现异常", balance("8601000109"));
    }

    @Test
    public void detailGivesTheFrontsTransactionsOnePageOrMore() {
        assertEquals("0.00/1200.00 客户癸", details("8601000101", "detail", 0, 0));
        // Yesterday's three records are one shipped entry and the two added in start(). With pages
        // of two this passes only if the second page is fetched as well.
        assertEquals("0.00/70.00 客户丙, 0.00/80.00 客户丁, 2600.00/0.00 供应商壬", details("8601000101", "detail", 1, 1));
    }

    @Test
    public void sameBankAndOtherBankPayThenQueryGiveTheFrontsStatus() throws Exception {
        // Taken first because other tests also pay from 8601000102.
        BigDecimal before = new BigDecimal(balance("8601000102"));
        // A payee at the same bank selects the inner CompanyPayImpl.
        PaymentInfo same = pay("8601000102", "pay", new String[] {"8601000199", "广农商客户甲", "广州农商银行天河支行", "300.00"}).get(0);
        assertEquals(kd.ebg.aqap.banks.gzrcb.dc.service.payment.inner.CompanyPayImpl.class.getName(), same.getImplClassName());
        assertEquals(same.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) same.getStatus());
        // A payee at another bank selects the outer CompanyPayImpl. The 900000.00 amount is meant
        // to be refused for lack of funds.
        PaymentInfo other = pay("8601000102", "pay", new String[] {"9558800039", "供应商子", "招商银行", "900000.00"}).get(0);
        assertEquals(kd.ebg.aqap.banks.gzrcb.dc.service.payment.outer.CompanyPayImpl.class.getName(), other.getImplClassName());
        assertEquals(other.getStatusMsg(), PaymentState.FAIL.getId(), (int) other.getStatus());
        assertEquals("交易失败", other.getStatusMsg());
        assertTrue(other.getBankMsg(), other.getBankMsg().contains("余额不足"));
        // Only the 300.00 same-bank payment is debited. The refused one leaves the balance alone.
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("8601000102")));
    }

    @Test
    public void allocationGoesThroughTheAllocationInterfaceAndItsQuery() throws Exception {
        BigDecimal before = new BigDecimal(balance("8601000102"));
        // nanoTime makes the batch new on every run, so selectByBatchSeqID finds only this test's
        // payment.
        String batch = "A" + System.nanoTime();
        PayRequest request = request(PayRequest.class, "pay", "8601000102", "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"500.00\","
                + "\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"8601000188\",\"incomeAccName\":\"广农商子公司\","
                + "\"incomeBankName\":\"广州农商银行\",\"amount\":\"500.00\",\"incomeType\":\"company\",\"explanation\":\"归集\",\"useCode\":\"-1\",\"useCN\":\"资金上划\"}]}");
        // This sub-business type sends the payment through IncomePayImpl instead of the ordinary
        // pay implementations.
        request.getHeader().setSubBizType("pay_for_capital_allocation");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        // The record is polled until it reaches at least SUBMITED, because executeClientRequest
        // can return before the payment is stored or sent.
        PaymentInfo submitted = await(() -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).get(0), p -> p.getStatus() >= PaymentState.SUBMITED.getId());
        assertEquals(kd.ebg.aqap.banks.gzrcb.dc.service.payment.income.IncomePayImpl.class.getName(), submitted.getImplClassName());
        QueryPayRequest query = request(QueryPayRequest.class, "queryPay", "8601000102", "{\"batchSeqId\":\"" + batch + "\"}");
        new QueryPayMethod().executeClientRequest(query, EBContext.getContext());
        // A status strictly above SUBMITED means the query has written the bank's result back.
        PaymentInfo done = await(() -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).get(0), p -> p.getStatus() > PaymentState.SUBMITED.getId());
        assertEquals(done.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        assertEquals(before.subtract(new BigDecimal("500.00")), new BigDecimal(balance("8601000102")));
    }

    @Test
    public void salaryUploadsTheFileAndTheQueryReadsEachRowsResultFromTheProxysFile() throws Exception {
        BigDecimal before = new BigDecimal(balance("8601000102"));
        // Row one (90000.00) is meant to be refused for lack of funds and row two (1000.00) to go
        // through. Both results come from the proxy's result file for the uploaded salary file.
        List<PaymentInfo> salary = pay("8601000102", "pay_for_salary", new String[] {"6222000031", "孙八", "广州农商银行", "90000.00", "individual"},
                new String[] {"6222000032", "李九", "广州农商银行", "1000.00", "individual"});
        assertEquals(kd.ebg.aqap.banks.gzrcb.dc.service.payment.salary.SalaryPayImpl.class.getName(), salary.get(0).getImplClassName());
        assertEquals(salary.get(0).getStatusMsg(), PaymentState.FAIL.getId(), (int) salary.get(0).getStatus());
        assertTrue(salary.get(0).getBankMsg(), salary.get(0).getBankMsg().contains("余额不足"));
        assertEquals(salary.get(1).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(1).getStatus());
        // Only the 1000.00 row is debited.
        assertEquals(before.subtract(new BigDecimal("1000.00")), new BigDecimal(balance("8601000102")));
    }

    @Test
    public void queryOfAPaymentTheFrontNeverReceivedLeavesItUnknown() throws Exception {
        // G1 is the payment added to the host data in start(), which the front has no record of.
        QueryPayRequest query = request(QueryPayRequest.class, "queryPay", "8601000102", "{\"batchSeqId\":\"G1\"}");
        new QueryPayMethod().executeClientRequest(query, EBContext.getContext());
        // Waits until the query has moved the status away from SUBMITED.
        PaymentInfo unknown = await(() -> PaymentInfoService.getInstance().selectByBatchSeqID("G1").get(0),
                p -> p.getStatus() != PaymentState.SUBMITED.getId());
        assertEquals(unknown.getStatusMsg(), PaymentState.UNKNOWN.getId(), (int) unknown.getStatus());
        assertTrue(unknown.getBankMsg(), unknown.getBankMsg().contains("无此交易G1"));
    }
}
