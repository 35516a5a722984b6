/*
 * Runs the CDCB_CMS plug-in against an <ap> front started through startApFront, with 25 credit
 * rows added three days back. At 20 rows a page, the detail for that day spans two pages of 20 and
 * 5. The tests check the balance, the first detail rows, that paging reads every row once, and one
 * same-bank and one other-bank payment with their effect on the balance.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.startApFront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import bankfront.ApFront;
import host.Host;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 成都银行 (CDCB_CMS, part 009) from the start against the <ap> stand-in front over TCP; the shipped data files, with 25
 * more transactions three days ago for the detail's paging (20 a page).
 */
public class CdcbJobsTest {

    private static ApFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Amounts 1.00 to 25.00 and names 客户1 to 客户25 make all 25 rows differ, so any row read
        // twice shows up as a duplicate.
        StringBuilder more = new StringBuilder("\"transactions\": [");
        for (int i = 1; i <= 25; i++) {
            more.append("{\"accNo\": \"6301000101\", \"date\": \"today-3\", \"side\": \"C\", \"amount\": \"").append(i)
                    .append(".00\", \"oppAccName\": \"客户").append(i).append("\", \"summary\": \"回款\"},");
        }
        // The fragment replaces the head of the transactions array, the same insertion used by the
        // CCB tests.
        front = startApFront("cdcb", "18083", "\"transactions\": [", more.toString());
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("CDCB_CMS");
        BigDecimal balance = new BigDecimal(balance("6301000101"));
        // Checks only a lower bound, because the payment test on this same account lowers the
        // balance and JUnit 4 does not fix the order in which tests run.
        assertTrue(balance.toPlainString(), balance.compareTo(new BigDecimal("190000")) > 0);
    }

    @Test
    public void detailGivesTheFrontsTransactions() {
        assertTrue(details("6301000101", "detail", 0, 0).startsWith("0.00/900.00 客户甲"));
        assertEquals("1500.00/0.00 供应商乙", details("6301000101", "detail", 1, 1));
    }

    @Test
    public void detailPagingReadsEveryRecordOfEveryPage() {
        String[] details = details("6301000101", "detail", 3, 3).split(", ");
        assertEquals(25, details.length);
        // If one page were read twice, the count of distinct rows would drop below 25; for
        // example, reading page one twice would repeat its 20 rows.
        assertEquals(25, Arrays.stream(details).distinct().count());
    }

    @Test
    public void sameBankAndOtherBankPayThenQueryGiveTheFrontsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("6301000101"));
        PaymentInfo same = pay("6301000101", "pay", new String[] {"6301000109", "成都客户戊", "成都银行高新支行", "300.00"}).get(0);
        assertEquals(same.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) same.getStatus());
        PaymentInfo other = pay("6301000101", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "900000.00"}).get(0);
        // The 900,000.00 payment to another bank is refused for lack of funds, and the status
        // message is 交易失败.
        assertEquals(other.getStatusMsg(), PaymentState.FAIL.getId(), (int) other.getStatus());
        assertTrue(other.getBankMsg(), other.getBankMsg().contains("余额不足"));
        assertEquals("交易失败", other.getStatusMsg());
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("6301000101")));
    }
}
