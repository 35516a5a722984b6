/*
 * Runs the DLB_DC jobs end to end against an ApFront that serves both the TCP messages and the
 * file proxy on one port. Setup starts the front from the shipped dlb data, redirects the host's
 * port 18084 to it, and has two records for yesterday on 7101000101 delivered in one file. Each
 * test then calls the jobs through BankJobs. The payment tests share account 7101000102 but
 * measure balance changes from a reading taken at their own start, so they hold in either order.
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
import kd.ebg.aqap.banks.dlb.dc.service.payment.company.CompanyPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.individual.IndividualPayImpl;
import kd.ebg.aqap.banks.dlb.dc.service.payment.salary.SalaryPayImpl;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 大连银行 (DLB_DC, part 013) from the start against the <ap> stand-in front over TCP, files through the front proxy over
 * HTTP on the same port; the shipped data files, with one more transaction
 * yesterday and the front told to put more than one record into a file.
 */
public class DlbJobsTest {

    private static ApFront front;

    @BeforeClass
    public static void start() throws Exception {
        front = startApFront("dlb", "18084", twoRecordsYesterdayInAFile("7101000101"));
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("DLB_DC");
        assertEquals("200000.00", balance("7101000101"));
    }

    @Test
    public void detailGivesTheFrontsTransactionsInlineAndFromTheProxysFile() {
        assertEquals("0.00/900.00 客户甲", details("7101000101", "detail", 0, 0));
        // Yesterday's two records come from the proxy's file, listed as debit/credit and
        // counterparty: a 70.00 credit and a 1500.00 debit.
        assertEquals("0.00/70.00 客户丙, 1500.00/0.00 供应商乙", details("7101000101", "detail", 1, 1));
    }

    @Test
    public void companyAndIndividualPayThenQueryGiveTheFrontsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("7101000102"));
        PaymentInfo company = pay("7101000102", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "300.00"}).get(0);
        assertEquals(CompanyPayImpl.class.getName(), company.getImplClassName());
        assertEquals(company.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) company.getStatus());
        // The fifth element, individual, makes the payee a person, so the row goes to
        // IndividualPayImpl. At 9000.00 it is more than the account holds and is refused.
        PaymentInfo individual = pay("7101000102", "pay", new String[] {"6222000011", "张三", "大连银行", "9000.00", "individual"}).get(0);
        assertEquals(IndividualPayImpl.class.getName(), individual.getImplClassName());
        assertEquals(individual.getStatusMsg(), PaymentState.FAIL.getId(), (int) individual.getStatus());
        assertTrue(individual.getBankMsg(), individual.getBankMsg().contains("余额不足"));
        // Only the 300.00 company payment reduces the balance; the refused 9000.00 does not.
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("7101000102")));
    }

    @Test
    public void salaryPayUploadsTheFileAndTheQueryReadsEachRowsResultFromTheProxysFile() throws Exception {
        BigDecimal before = new BigDecimal(balance("7101000102"));
        // One pay_for_salary batch of two rows: 1000.00 succeeds and 9000.00 fails, and each row
        // gets its own status.
        List<PaymentInfo> salary = pay("7101000102", "pay_for_salary", new String[] {"6222000012", "李四", "大连银行", "1000.00", "individual"},
                new String[] {"6222000013", "王五", "大连银行", "9000.00", "individual"});
        assertEquals(SalaryPayImpl.class.getName(), salary.get(0).getImplClassName());
        assertEquals(salary.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(0).getStatus());
        assertEquals(salary.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) salary.get(1).getStatus());
        // The balance falls by the 1000.00 row alone.
        assertEquals(before.subtract(new BigDecimal("1000.00")), new BigDecimal(balance("7101000102")));
    }
}
