/*
 * Runs the JSHB_DC jobs end to end against one ApFront, which the BankJobs helper starts together
 * with the host, and all tests share it. The tests check balance, detail that comes both inline
 * and from a file, single pay with a refused case, and a salary batch whose rows are read from the
 * proxy's file. Payment tests read the payer's balance first because earlier tests may already
 * have changed it.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.startApFront;
import static kd.ebg.aqap.mservice.BankJobs.twoRecordsYesterdayInAFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import bankfront.ApFront;
import host.Host;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 晋商银行 (JSHB_DC, part 020) from the start against the <ap> stand-in front over TCP in GB18030, files through the
 * front proxy over HTTP on the same port; the shipped data files, with one more transaction yesterday and the front told
 * to put more than one record into a file.
 */
public class JshbJobsTest {

    private static ApFront front;

    @BeforeClass
    public static void start() throws Exception {
        // startApFront is given the bank key, the host's port setting to replace and the extra
        // front data, and returns the front that stop() shuts down after the host.
        front = startApFront("jshb", "18086", twoRecordsYesterdayInAFile("8201000101"));
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("JSHB_DC");
        assertEquals("300000.00", balance("8201000101"));
    }

    @Test
    public void detailGivesTheFrontsTransactionsInlineAndFromTheProxysFile() {
        // Day 0 holds a single record, which comes back inline.
        assertEquals("0.00/1200.00 客户己", details("8201000101", "detail", 0, 0));
        // Day 1 holds two records, which the front was told to put into a file, so both arrive
        // only if the job reads the proxy's file.
        assertEquals("0.00/70.00 客户丙, 2600.00/0.00 供应商庚", details("8201000101", "detail", 1, 1));
    }

    @Test
    public void payThenQueryGiveTheFrontsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("8201000102"));
        PaymentInfo paid = pay("8201000102", "pay", new String[] {"9558800019", "供应商辛", "招商银行", "300.00"}).get(0);
        // The 招商银行 payee is routed to the otherbank PaymentImpl.
        assertEquals(kd.ebg.aqap.banks.jshb.dc.transfer.otherbank.PaymentImpl.class.getName(), paid.getImplClassName());
        assertEquals(paid.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.getStatus());
        PaymentInfo refused = pay("8201000102", "pay", new String[] {"9558800019", "供应商辛", "招商银行", "900000.00"}).get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        // For this bank the refusal shows as 交易失败 in the status message itself.
        assertEquals("交易失败", refused.getStatusMsg());
        // The refused 900000.00 does not move the balance, so the net change is −300.
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("8201000102")));
    }

    @Test
    public void salaryPayUploadsTheFileAndTheQueryReadsEachRowsResultFromTheProxysFile() throws Exception {
        BigDecimal before = new BigDecimal(balance("8201000102"));
        // Both rows are individual payees at 晋商银行; the second row's 90000.00 is refused for
        // balance.
        List<PaymentInfo> salary = pay("8201000102", "pay_for_salary", new String[] {"6222000021", "赵六", "晋商银行", "1000.00", "individual"},
                new String[] {"6222000022", "钱七", "晋商银行", "90000.00", "individual"});
        assertEquals(kd.ebg.aqap.banks.jshb.dc.transfer.salary.PaymentImpl.class.getName(), salary.get(0).getImplClassName());
        assertEquals(salary.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(0).getStatus());
        assertEquals(salary.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) salary.get(1).getStatus());
        assertTrue(salary.get(1).getBankMsg(), salary.get(1).getBankMsg().contains("余额不足"));
        // Only the first row's 1000.00 leaves the account.
        assertEquals(before.subtract(new BigDecimal("1000.00")), new BigDecimal(balance("8201000102")));
    }
}
