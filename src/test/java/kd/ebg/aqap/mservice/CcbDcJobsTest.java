/*
 * Runs the CCB_DC plug-in end to end. One CCB front and the host are started once for the whole
 * class. Each test then goes through the BankJobs helpers (balance, details, pay, request) and
 * checks the amounts, statuses and implementation class names that come back. Each payment test
 * reads the payer's balance first and compares it afterwards, so only the accepted amount may
 * leave the account. Payments that the bank refuses are polled through settled until the query job
 * resolves them. The status-code tests skip the network and hand built <TX> answers straight to
 * the two query parsers.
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
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import bankfront.CcbFront;
import host.Host;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.QueryPayParser;
import kd.ebg.aqap.banks.ccb.dc.services.payment.company.QueryPaymentImpl;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import com.alibaba.fastjson.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 建设银行外联版 (CCB_DC, part 007) from the start against the CCB stand-in front (bankfront.CcbFront, <TX> XML over TCP in
 * GB18030, the batch payout's files through the front proxy over HTTP on the same port); the shipped data files, with 105
 * more transactions three days ago (two pages of 100).
 */
public class CcbDcJobsTest {

    /**
     * Kept in a field so that stop can shut the front down after the host.
     */
    private static CcbFront front;

    @BeforeClass
    public static void start() throws Exception {
        // With side D, the 105 added rows are debits on the current account 9601000101.
        front = startCcb("9601000101", "D");
    }

    /**
     * Starts a CCB front on the shipped front data file with 105 more transactions of 1.00 (side C or D) three days ago on
     * the account, and the host on the shipped data file with both CCB logins pointing at it.
     */
    static CcbFront startCcb(String accNo, String side) throws Exception {
        // The fragment starts with the same text it replaces in the front's data file, so the rows
        // land at the head of the existing transactions array. Each row ends with a comma, so the
        // file's original first element still follows as valid JSON.
        StringBuilder many = new StringBuilder("\"transactions\": [");
        // 105 rows at 100 a page means the detail job must fetch a second page holding the
        // remaining 5.
        for (int i = 1; i <= 105; i++) {
            many.append("{\"accNo\": \"").append(accNo).append("\", \"date\": \"today-3\", \"side\": \"").append(side)
                    .append("\", \"amount\": \"1.00\", \"oppAccName\": \"对方").append(i).append("\"},");
        }
        // Port 0 lets the front take a free port; ccb.port() then reports the port it actually
        // bound.
        CcbFront ccb = CcbFront.start(frontData("stubs/src/main/resources/bankfront/ccb.json", "\"transactions\": [", many.toString()), 0);
        // Swaps the quoted "18100" in the host data for the front's real port. CcbEcnyJobsTest
        // calls this same method with its own wallet account and side C.
        startHost("src/main/resources/host-data.json", "\"18100\"", "\"" + ccb.port() + "\"");
        return ccb;
    }

    @AfterClass
    public static void stop() throws Exception {
        // The host is stopped before the front it talks to.
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalanceOfTheCurrentAndTheFixedAccount() throws Exception {
        // Fails early if CCB_DC is not among the listed banks, before any balance is asked for.
        assertListed("CCB_DC");
        assertEquals("300000.00", balance("9601000101"));
        assertEquals("500000.00", balance("9601000102"));
    }

    @Test
    public void historyBalanceGivesEachDaysClosingBalance() {
        // The date range covers two days, so exactly two closing balances come back, joined in
        // order by a space.
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", "9601000101",
                "{\"startDate\":\"" + day(2) + "\",\"endDate\":\"" + day(1) + "\"}");
        List<Balance> balances = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances();
        assertEquals("302300.00 298800.00", balances.stream().map(Balance::getCurrentBalance).collect(Collectors.joining(" ")));
    }

    @Test
    public void detailGivesTheFrontsTransactionsFromEveryPage() {
        // Each detail row is given as two amounts and then the counterparty name, so this row has
        // only its second amount set and the next has only its first.
        assertEquals("0.00/1200.00 客户甲", details("9601000101", "detail", 0, 0));
        assertEquals("3500.00/0.00 供应商乙", details("9601000101", "detail", 1, 1));
        // The day three back holds exactly the 105 added rows, so 105 entries proves that both
        // pages (100 and 5) were read and joined.
        assertEquals(105, details("9601000101", "detail", 3, 3).split(", ").length);
    }

    @Test
    public void companyPayThenQueryGiveTheFrontsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("9601000103"));
        // A four-field row, with no "individual" marker, is routed to the company PaymentImpl.
        PaymentInfo paid = pay("9601000103", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "300.00"}).get(0);
        assertEquals(kd.ebg.aqap.banks.ccb.dc.services.payment.company.PaymentImpl.class.getName(), paid.getImplClassName());
        assertEquals(paid.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.getStatus());
        // 9,000,000.00 is more than the account holds. settled keeps polling until the query turns
        // the unknown payment into FAIL, carrying the bank's 余额不足 message.
        PaymentInfo refused = settled(pay("9601000103", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "9000000.00"})).get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        // Only the 300.00 has left the account; the refused payment moved nothing.
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("9601000103")));
    }

    @Test
    public void individualPayGoesAsASinglePayoutAndItsQueryGivesTheRefusal() throws Exception {
        BigDecimal before = new BigDecimal(balance("9601000103"));
        // The fifth field "individual" routes the row to the individual PaymentImpl instead of the
        // company one.
        PaymentInfo paid = pay("9601000103", "pay", new String[] {"6217000010", "张三", "中国建设银行", "500.00", "individual"}).get(0);
        assertEquals(kd.ebg.aqap.banks.ccb.dc.services.payment.individual.PaymentImpl.class.getName(), paid.getImplClassName());
        assertEquals(paid.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.getStatus());
        PaymentInfo refused = settled(pay("9601000103", "pay", new String[] {"6222000010", "张三", "工商银行", "9000000.00", "individual"})).get(0);
        // The refused payment is finished by the individual query implementation.
        assertEquals(kd.ebg.aqap.banks.ccb.dc.services.payment.individual.QueryPaymentImpl.class.getName(), refused.getQueryImplClassName());
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertEquals(before.subtract(new BigDecimal("500.00")), new BigDecimal(balance("9601000103")));
    }

    @Test
    public void salaryPaysEachRowAsAServicePayoutAndTheQueryGivesTheRefusal() throws Exception {
        BigDecimal before = new BigDecimal(balance("9601000103"));
        // Sub-biz type pay_for_salary with two rows, where the second row's 9,000,000.00 cannot be
        // covered. Both rows are settled together.
        List<PaymentInfo> salary = settled(pay("9601000103", "pay_for_salary", new String[] {"6217000011", "李四", "中国建设银行", "1000.00", "individual"},
                new String[] {"6217000012", "王五", "中国建设银行", "9000000.00", "individual"}));
        // Salary rows are queried through the income package's QueryPaymentImpl.
        assertEquals(kd.ebg.aqap.banks.ccb.dc.services.payment.income.QueryPaymentImpl.class.getName(), salary.get(1).getQueryImplClassName());
        assertEquals(salary.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(0).getStatus());
        assertEquals(salary.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) salary.get(1).getStatus());
        assertEquals(before.subtract(new BigDecimal("1000.00")), new BigDecimal(balance("9601000103")));
    }

    @Test
    public void batchIndividualPayUploadsTheFileAndTheQueryReadsEachRowsResultFromTheProxysFile() throws Exception {
        // Inserts a property row that switches ccb_dc_isBatchIndividualPay on for CCB_DC, so
        // individual rows go out as one uploaded batch. The finally block deletes the row by
        // attr_key, so that other tests in this host keep the single-payout route whatever order
        // they run in.
        JSONObject flag = new JSONObject();
        flag.put("object_id", "CCB_DC");
        flag.put("object_name", "BANK_BUSINESS");
        flag.put("attr_key", "ccb_dc_isBatchIndividualPay");
        flag.put("attr_value", "true");
        ORM.load("aqap_object_properties", Collections.singletonList(flag));
        try {
            BigDecimal before = new BigDecimal(balance("9601000103"));
            List<PaymentInfo> batch = pay("9601000103", "pay", new String[] {"6217000021", "赵六", "中国建设银行", "800.00", "individual"},
                    new String[] {"6222000022", "钱七", "工商银行", "9000000.00", "individual"});
            assertEquals(kd.ebg.aqap.banks.ccb.dc.services.payment.batchindividualpay.PaymentImpl.class.getName(), batch.get(0).getImplClassName());
            // Both rows carry the same bank batch id, which shows they went out in one upload.
            assertEquals(batch.get(0).getBankBatchSeqID(), batch.get(1).getBankBatchSeqID());
            assertEquals(batch.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) batch.get(0).getStatus());
            assertEquals(batch.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) batch.get(1).getStatus());
            assertTrue(batch.get(1).getBankMsg(), batch.get(1).getBankMsg().contains("余额不足"));
            assertEquals(before.subtract(new BigDecimal("800.00")), new BigDecimal(balance("9601000103")));
        } finally {
            ORM.delete("aqap_object_properties", new QFilter[] {new QFilter("attr_key", "=", "ccb_dc_isBatchIndividualPay")});
        }
    }

    @Test
    public void batchStateAndSingleQueryMapTheBanksStatusCodes() {
        request(QueryPayRequest.class, "queryPay", "9601000103", "{}");
        // Each case is {RETURN_CODE, F_STATUS, expected state}. For a 000000 answer, 0 gives FAIL,
        // 1 to 3 give SUBMITED and 9 gives UNKNOWN. A non-000000 code gives UNKNOWN whatever the
        // status.
        String[][] batchCases = {{"000000", "0", "FAIL"}, {"000000", "1", "SUBMITED"}, {"000000", "2", "SUBMITED"}, {"000000", "3", "SUBMITED"},
                {"000000", "9", "UNKNOWN"}, {"E0004", "", "UNKNOWN"}};
        for (String[] c : batchCases) {
            PaymentInfo info = new PaymentInfo();
            new QueryPayParser().parseQueryPay(new PaymentInfo[] {info}, answer(c[0], "<F_STATUS>" + c[1] + "</F_STATUS>"));
            // The message "code/status" names the case that failed.
            assertEquals(c[0] + "/" + c[1], PaymentState.valueOf(c[2]).getId(), (int) info.getStatus());
        }
        // The single query reads STATUS differently from the batch query: 1 gives SUCCESS here but
        // SUBMITED in the batch cases, and 0 gives FAIL in both.
        String[][] singleCases = {{"000000", "1", "SUCCESS"}, {"000000", "0", "FAIL"}, {"000000", "2", "SUBMITED"}, {"000000", "3", "SUBMITED"},
                {"000000", "7", "UNKNOWN"}, {"E0004", "", "UNKNOWN"}};
        for (String[] c : singleCases) {
            BankPayRequest request = new BankPayRequest();
            request.setPaymentInfos(Collections.singletonList(new PaymentInfo()));
            new QueryPaymentImpl().parse(request, answer(c[0], "<STATUS>" + c[1] + "</STATUS><REMARK>r</REMARK>"));
            assertEquals(c[0] + "/" + c[1], PaymentState.valueOf(c[2]).getId(), (int) request.getPaymentInfos().get(0).getStatus());
        }
    }

    /**
     * Builds the smallest <TX> answer the parsers accept: a return code, a fixed message "m" and
     * the given TX_INFO body.
     */
    private static String answer(String code, String txInfo) {
        return "<TX><RETURN_CODE>" + code + "</RETURN_CODE><RETURN_MSG>m</RETURN_MSG><TX_INFO>" + txInfo + "</TX_INFO></TX>";
    }

    /** The batch's payments once each is done or failed (a refused one was unknown until the query). */
    private static List<PaymentInfo> settled(List<PaymentInfo> payments) throws InterruptedException {
        // Looks the payments up by the platform batch id of the first one and sorts them by detail
        // id, so that index 0 is the first row sent. Polling stops once every status id is at
        // least SUCCESS's id.
        return await(() -> PaymentInfoService.getInstance().selectByBatchSeqID(payments.get(0).getBatchSeqID()).stream()
                .sorted((a, b) -> a.getDetailSeqID().compareTo(b.getDetailSeqID())).collect(Collectors.toList()),
                l -> l.stream().allMatch(p -> p.getStatus() >= PaymentState.SUCCESS.getId()));
    }
}
