/*
 * Runs the ZRC_DC bank jobs end to end against a local ZrcFront loaded from its data file, with
 * one host started for the whole class and given that front's port. Balance, detail and payment
 * tests call the BankJobs helpers. The status tests feed the pay and salary parsers hand-built
 * replies instead. The front keeps its balances across tests, and two tests pay from 8401000102,
 * so those tests compare the balance before and after rather than a fixed figure. start must run
 * before any test, and stop closes the host before the front.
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
import java.util.stream.Collectors;

import bankfront.ZrcFront;
import host.Host;
import kd.ebg.aqap.banks.zrc.dc.services.payment.pay.PaymentImpl;
import kd.ebg.aqap.banks.zrc.dc.services.payment.pay.QueryPayPaser;
import kd.ebg.aqap.banks.zrc.dc.services.payment.salary.PayParser;
import kd.ebg.aqap.banks.zrc.dc.services.payment.salary.QueryPaymentImpl;
import kd.ebg.aqap.business.detail.DetailMethod;
import kd.ebg.aqap.common.entity.biz.detail.Detail;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 张家港农商银行 (ZRC_DC, part 028) from the start against its stand-in e-bank front (bankfront.ZrcFront, XML over HTTP in
 * UTF-8) on the shipped data files.
 */
public class ZrcJobsTest {

    private static ZrcFront front;

    @BeforeClass
    public static void start() throws Exception {
        // The front is started before the host because the host call needs the front's port.
        front = ZrcFront.start(frontData("stubs/src/main/resources/bankfront/zrc.json"), 0);
        startHost("src/main/resources/host-data.json", "\"18088\"", "\"" + front.port() + "\"");
    }

    @AfterClass
    public static void stop() {
        // The host is stopped first, then the front it talks to.
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("ZRC_DC");
        assertEquals("200000.00", balance("8401000101"));
    }

    @Test
    public void todayAndHistoryDetailGiveTheFrontsTransactions() {
        assertEquals("0.00/900.00 客户甲", details("8401000101", "detail", 0, 0));
        assertEquals("1500.00/0.00 供应商乙", details("8401000101", "detail", 1, 1));
    }

    @Test
    public void payThenQueryGivesTheFrontsStatusAndTheDetailCarriesThePaymentsFlag() throws Exception {
        // The starting balance is read first because another test in this class also pays from
        // this account and JUnit 4 fixes no test order.
        BigDecimal before = new BigDecimal(balance("8401000102"));
        PaymentInfo done = pay("8401000102", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "300.00"}).get(0);
        assertEquals(PaymentImpl.class.getName(), done.getImplClassName());
        assertEquals(done.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        // 9000.00 is more than the account can cover, so the front refuses it with a 余额不足 message.
        PaymentInfo refused = pay("8401000102", "pay", new String[] {"9558800009", "供应商丁", "招商银行", "9000.00"}).get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        // Only the accepted 300.00 leaves the account; the refused 9000.00 leaves the balance
        // untouched.
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("8401000102")));
        // the bank gives back the ReqReserved1 flag in the day's detail, which names the payment; the refused one has none
        List<String> flagged = todayDetails("8401000102").stream().map(d -> d.getKDRetFlag() + " " + d.getDebitAmount()).collect(Collectors.toList());
        // Each entry is "flag amount", so the accepted payment must show as its detail seq id
        // followed by 300.00.
        assertTrue(flagged.toString(), flagged.contains(done.getBankDetailSeqId() + " 300.00"));
        // startsWith checks the refused payment's id against any entry, whatever its amount.
        assertTrue(flagged.toString(), flagged.stream().noneMatch(f -> f.startsWith(refused.getBankDetailSeqId())));
    }

    @Test
    public void salaryPayThenQueryGivesEachRowsResult() throws Exception {
        BigDecimal before = new BigDecimal(balance("8401000102"));
        // Row two asks for 9000.00, which the account cannot cover, so only row one should
        // succeed.
        List<PaymentInfo> salary = pay("8401000102", "pay_for_salary", new String[] {"6228000012", "李四", "张家港农商银行", "1000.00", "individual"},
                new String[] {"6228000013", "王五", "张家港农商银行", "9000.00", "individual"});
        assertEquals(QueryPaymentImpl.class.getName(), salary.get(0).getQueryImplClassName());
        assertEquals(salary.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) salary.get(0).getStatus());
        assertEquals(salary.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) salary.get(1).getStatus());
        // Only row one's 1000.00 is debited.
        assertEquals(before.subtract(new BigDecimal("1000.00")), new BigDecimal(balance("8401000102")));
    }

    @Test
    public void payQueryKeepsWaitingCodesSubmittedAndAnUnknownResultUnknown() {
        request(QueryPayRequest.class, "queryPay", "8401000101", "{}");
        // Each case is {retCode, Result, expected state}. For example, retCode 0 with Result 1
        // gives SUCCESS, 0 with -1 gives FAIL, 0 with 0 or 9 and retCode 1 stay SUBMITED, and 0
        // with 7 or retCode 2 give UNKNOWN.
        String[][] cases = {{"0", "0", "SUBMITED"}, {"0", "9", "SUBMITED"}, {"1", "", "SUBMITED"}, {"0", "1", "SUCCESS"}, {"0", "-1", "FAIL"},
                {"0", "7", "UNKNOWN"}, {"2", "", "UNKNOWN"}};
        for (String[] c : cases) {
            PaymentInfo info = new PaymentInfo();
            new QueryPayPaser().parseQueryPay(new PaymentInfo[] {info}, "<ROOT><opRep><opResult><retCode>" + c[0] + "</retCode><errMsg>m</errMsg><Result>"
                    + c[1] + "</Result></opResult></opRep></ROOT>");
            // The message names the failing retCode/Result pair.
            assertEquals(c[0] + "/" + c[1], PaymentState.valueOf(c[2]).getId(), (int) info.getStatus());
        }
    }

    @Test
    public void salaryAnswersFailTheBatchOnFAndMapEachRowBySeqno() {
        request(QueryPayRequest.class, "queryPay", "8401000102", "{}");
        PaymentInfo[] batch = {new PaymentInfo(), new PaymentInfo()};
        for (int i = 0; i < batch.length; i++) {
            batch[i].setBankBatchSeqID("S1");
            // Bank serial numbers 1 and 2 are the seqno values the salary answer is matched on.
            batch[i].setBankSerialNo(String.valueOf(i + 1));
        }
        // retCode F fails the whole batch, so every row starts out FAIL.
        new PayParser().parsePay(batch, "<ROOT><opRep><opResult><retCode>F</retCode><errMsg>付款账户不存在</errMsg></opResult></opRep></ROOT>");
        assertEquals(PaymentState.FAIL.getId(), (int) batch[1].getStatus());
        // Seqno 2 (BH) moves row two to SUBMITED. Seqno 3 matches no row. Row one is absent from
        // the answer, so it keeps its FAIL.
        kd.ebg.aqap.banks.zrc.dc.services.payment.salary.QueryPayPaser.parseQueryPay(batch, "<ROOT><opRep><opResult><retCode>0</retCode></opResult><opResultSet>"
                + "<opResult><seqno>2</seqno><processstate>BH</processstate></opResult>"
                + "<opResult><seqno>3</seqno><processstate>S</processstate></opResult></opResultSet></opRep></ROOT>");
        assertEquals(PaymentState.FAIL.getId(), (int) batch[0].getStatus());
        assertEquals(PaymentState.SUBMITED.getId(), (int) batch[1].getStatus());
    }

    private static List<Detail> todayDetails(String accNo) {
        // Start and end are both today, so only the day's transactions come back.
        DetailRequest request = request(DetailRequest.class, "detail", accNo, "{\"startDate\":\"" + BankJobs.day(0) + "\",\"endDate\":\"" + BankJobs.day(0) + "\"}");
        request.getHeader().setOperationName("detail");
        // DetailMethod is called directly so the test gets Detail objects and can read each
        // KDRetFlag.
        return new DetailMethod().executeClientRequest(request, EBContext.getContext()).getBody().getDetails();
    }
}
