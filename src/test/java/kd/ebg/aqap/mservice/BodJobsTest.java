/*
 * Runs the BOD_CMP plug-in through the BankJobs helpers against an ApFront started once for the
 * class. The front's data gives 5801000101 an extra transaction yesterday and has it put more than
 * one record into a file, so the detail test reads today's record inline and yesterday's from a
 * file. Payment tests take the balance of 5801000102 before and after and check that only the
 * successful amounts leave it.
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
 * 东莞银行 (BOD_CMP, part 005) from the start against the <ap> stand-in front over HTTP, with its front proxy and file front
 * on the same port; the shipped data files, with one more transaction
 * yesterday and the front told to put more than one record into a file.
 */
public class BodJobsTest {

    private static ApFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Starts the front from the bod data and points the host's 18082 entry at it, with account
        // 5801000101 getting its two records yesterday in a file.
        front = startApFront("bod", "18082", twoRecordsYesterdayInAFile("5801000101"));
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("BOD_CMP");
        assertEquals("200000.00", balance("5801000101"));
    }

    @Test
    public void detailGivesTheFrontsTransactionsInlineAndFromTheProxysFile() {
        assertEquals("0.00/900.00 客户甲", details("5801000101", "detail", 0, 0));
        // Yesterday gives two records from the file, each printed as two amounts and the
        // counterparty, comma-separated.
        assertEquals("0.00/70.00 客户丙, 1500.00/0.00 供应商乙", details("5801000101", "detail", 1, 1));
    }

    @Test
    public void singlePayThenQueryGivesTheFrontsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("5801000102"));
        PaymentInfo done = pay("5801000102", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "300.00"}).get(0);
        assertEquals(done.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        // 9000.00 exceeds the account's balance, so the bank refuses it with 余额不足 and nothing is
        // debited.
        PaymentInfo refused = pay("5801000102", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "9000.00"}).get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("5801000102")));
    }

    @Test
    public void batchPayUploadsTheFileAndTheQueryReadsEachRowsResultFromTheFileFront() throws Exception {
        BigDecimal before = new BigDecimal(balance("5801000102"));
        // Two rows make this a batch payment. The second row's 9000.00 fails on its own, so only
        // 1000.00 leaves the account.
        List<PaymentInfo> batch = pay("5801000102", "pay", new String[] {"5801000108", "东莞客户己", "东莞银行南城支行", "1000.00"},
                new String[] {"5801000109", "东莞客户戊", "东莞银行", "9000.00"});
        assertEquals(batch.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) batch.get(0).getStatus());
        assertEquals(batch.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) batch.get(1).getStatus());
        assertEquals(before.subtract(new BigDecimal("1000.00")), new BigDecimal(balance("5801000102")));
    }
}
