/*
 * Integration tests that start the ScnxFront bank front and the host on edited data files, then
 * drive balance, detail, payment, allocation and link-pay requests through the business method
 * classes and check what the front answers. start() runs once and changes both data files. The
 * front gets 55 extra old records, and the host gets a second member account. All tests share that
 * front and host. Tests that move money read balances first and assert only differences, so no
 * test depends on another's payments. The allocate and linkPay helpers submit a request, wait for
 * the stored PaymentInfo rows to reach SUBMITED, then query until the outcome they wait for
 * appears.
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
import java.util.function.Supplier;

import bankfront.ScnxFront;
import host.Host;
import kd.ebg.aqap.banks.scnx.dc.services.payment.QueryPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.allocation.AllocationPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.allocation.AllocationQueryPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.inter.InterBankPaymentImpl;
import kd.ebg.aqap.banks.scnx.dc.services.payment.same.SameBankPaymentImpl;
import kd.ebg.aqap.business.payment.LinkPayMethod;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryLinkPayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayDetail;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 四川农信 (SCNX_DC, part 024) from the start against its stand-in front (HTTP /accept, GB18030 XML): the shipped data files,
 * with 55 more transactions three days ago on the group account (more than the plug-in's page of 50) and, in the host, the
 * front's third account 8301000103 as a second member account for allocation and link pay.
 */
public class ScnxJobsTest {

    /**
     * The paying member account, already in the shipped host data; MEMBER2 exists only through the
     * edit made in start().
     */
    private static final String MEMBER = "8301000102";
    private static final String MEMBER2 = "8301000103";

    /**
     * Started once in start() and stopped in stop(); its port is chosen at start and read back for
     * the host data.
     */
    private static ScnxFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Each of the 55 JSON objects ends with a comma, so they can sit directly before the
        // front's own first transaction in the array; the last one is 客户55.
        StringBuilder older = new StringBuilder();
        for (int i = 1; i <= 55; i++) {
            older.append("{\"accNo\": \"8301000101\", \"date\": \"today-3\", \"side\": \"C\", \"amount\": \"1.00\", \"oppAccName\": \"客户").append(i).append("\"},");
        }
        // The replacement puts the 55 records right after the array's opening bracket, keeping the
        // shipped records after them; port 0 is passed and front.port() gives the port in use.
        front = ScnxFront.start(frontData("stubs/src/main/resources/bankfront/scnx.json", "\"transactions\": [", "\"transactions\": [" + older), 0);
        // Left unclosed on purpose: the same prefix is the text searched for in the host data and
        // the start of the replacement.
        String member = "{\"number\": \"" + MEMBER + "\", \"name\": \"四川演示公司一部\"";
        // The port 18087 becomes the front's port, and the first member's prefix becomes a
        // complete MEMBER2 object followed by that prefix again. The host data then holds
        // {"number": "8301000103", "name": "四川演示公司二部", ..., "enable": "1"}, {"number":
        // "8301000102", "name": "四川演示公司一部", ...
        startHost("src/main/resources/host-data.json", "\"18087\"", "\"" + front.port() + "\"",
                member, member.replace(MEMBER, MEMBER2).replace("一部", "二部") + ", \"custom_id\": \"T0001\", \"bank_version_id\": \"SCNX_DC\", "
                        + "\"bank_login_id\": \"SCNX-1\", \"iso_currency\": \"CNY\", \"bank_name\": \"四川农信\", \"enable\": \"1\"}, " + member);
    }

    @AfterClass
    public static void stop() {
        // The host is stopped before the front it calls.
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("SCNX_DC");
        assertEquals("200000.00", balance("8301000101"));
    }

    @Test
    public void detailGivesTheFrontsTransactions() {
        // The two ints are a days-ago range: 0..0 is today and 1..1 is yesterday; each record
        // reads "debit/credit name".
        assertEquals("0.00/900.00 客户甲", details("8301000101", "detail", 0, 0));
        assertEquals("1500.00/0.00 供应商乙", details("8301000101", "detail", 1, 1));
    }

    @Test
    public void detailReadsPagesUntilTheLastAndNoRecordIsNoError() {
        // Day three holds only the 55 added records, so 55 entries prove pages past the first 50
        // were read.
        String older = details("8301000101", "detail", 3, 3);
        assertEquals(older, 55, older.split(", ").length);
        assertTrue(older, older.contains("0.00/1.00 客户55"));
        // Day two has no record; an empty string rather than an exception shows an empty answer is
        // accepted.
        assertEquals("", details("8301000101", "detail", 2, 2));
    }

    @Test
    public void sameBankAndInterBankPayThenQueryGiveTheFrontsStatus() throws Exception {
        // The balance is taken as a BigDecimal so the final check compares amounts exactly,
        // relative to whatever earlier tests left.
        BigDecimal before = new BigDecimal(balance(MEMBER));
        // The payee is at the payer's own bank but unknown to the front, so the same-bank
        // implementation is chosen and the payment fails.
        List<PaymentInfo> paid = pay(MEMBER, "pay", new String[] {"8301009999", "成都客户", "四川农信", "300.00"});
        PaymentInfo unknownPayee = paid.get(0);
        assertEquals(SameBankPaymentImpl.class.getName(), unknownPayee.getImplClassName());
        assertEquals(QueryPaymentImpl.class.getName(), unknownPayee.getQueryImplClassName());
        assertEquals(unknownPayee.getStatusMsg(), PaymentState.FAIL.getId(), (int) unknownPayee.getStatus());
        assertTrue(unknownPayee.getBankMsg(), unknownPayee.getBankMsg().contains("收款账户8301009999不存在"));
        // A payee at another bank selects InterBankPaymentImpl; 300.00 is within the balance, so
        // it succeeds.
        PaymentInfo inter = pay(MEMBER, "pay", new String[] {"9558800009", "供应商丁", "工商银行", "300.00"}).get(0);
        assertEquals(InterBankPaymentImpl.class.getName(), inter.getImplClassName());
        assertEquals(inter.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) inter.getStatus());
        // 90000.00 exceeds what the member holds, so the front refuses it for lack of funds.
        PaymentInfo refused = pay(MEMBER, "pay", new String[] {"9558800009", "供应商丁", "工商银行", "90000.00"}).get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        // Only the successful inter-bank 300.00 moved money; neither failed payment changed the
        // balance.
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance(MEMBER)));
    }

    @Test
    public void allocationThenQueryMovesTheMoneyBetweenMembersAndAnUnknownUseIsLeftUnknown() throws Exception {
        BigDecimal before = new BigDecimal(balance(MEMBER));
        BigDecimal before2 = new BigDecimal(balance(MEMBER2));
        PaymentInfo down = allocate(MEMBER, MEMBER2, "资金下拨", "200.00");
        assertEquals(AllocationPaymentImpl.class.getName(), down.getImplClassName());
        assertEquals(AllocationQueryPaymentImpl.class.getName(), down.getQueryImplClassName());
        assertEquals(down.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) down.getStatus());
        // One cent more than MEMBER2 holds after the 200.00 allocated down. For example, before2
        // 1000.00 becomes 1200.00 and the request asks 1200.01, so the bank refuses.
        PaymentInfo up = allocate(MEMBER2, MEMBER, "资金上划", before2.add(new BigDecimal("200.01")).toPlainString());
        assertEquals(up.getStatusMsg(), PaymentState.FAIL.getId(), (int) up.getStatus());
        assertTrue(up.getBankMsg(), up.getBankMsg().contains("余额不足"));
        // A use that is neither 资金上划 nor 资金下拨 must end UNKNOWN, not FAIL.
        PaymentInfo noType = allocate(MEMBER, MEMBER2, "货款", "1.00");
        assertEquals("refused by the bank, not known to have failed", PaymentState.UNKNOWN.getId(), (int) noType.getStatus());
        // Only the 200.00 allocated down moved; the refused and unknown allocations left both
        // balances as they were.
        assertEquals(before.subtract(new BigDecimal("200.00")), new BigDecimal(balance(MEMBER)));
        assertEquals(before2.add(new BigDecimal("200.00")), new BigDecimal(balance(MEMBER2)));
    }

    @Test
    public void linkPayTransfersDownPaysOutAndOnFailureTransfersBackUp() throws Exception {
        BigDecimal before = new BigDecimal(balance(MEMBER));
        BigDecimal before2 = new BigDecimal(balance(MEMBER2));
        String paid = "支付已成功";
        // Two steps, down to the child and then out to the payee, end with the success message.
        assertEquals(paid, linkPay(MEMBER, MEMBER2, 2, paid, "9558800009", "供应商丁", "工商银行", "100.00").getEbStatusMsg());
        String back = "联动支付第二步对外支付已失败，资金上划成功";
        // The pay-out fails because the payee is unknown, so a third step moves the 50.00 back up
        // to the parent.
        assertEquals(back, linkPay(MEMBER, MEMBER2, 3, back, "8301009999", "成都客户", "四川农信", "50.00").getEbStatusMsg());
        // Net effect: the parent lost the 100.00 paid out, and the child ends where it started
        // after both links passed money through it.
        assertEquals(before.subtract(new BigDecimal("100.00")), new BigDecimal(balance(MEMBER)));
        assertEquals(before2, new BigDecimal(balance(MEMBER2)));
    }

    /** Allocates between two member accounts with the use 资金上划 / 资金下拨, queries it; the payment when it is done. */
    private static PaymentInfo allocate(String accNo, String incomeAccNo, String use, String amount) throws Exception {
        // A fresh sequence gives each call its own batch, so stored rows of earlier tests are
        // never picked up.
        String batch = "A" + Sequence.gen16Sequence();
        PayRequest request = request(PayRequest.class, "pay", accNo, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"" + incomeAccNo
                + "\",\"incomeAccName\":\"四川演示公司\",\"incomeBankName\":\"四川农信\",\"amount\":\"" + amount
                + "\",\"incomeType\":\"company\",\"explanation\":\"" + use + "\",\"useCode\":\"-1\",\"useCN\":\"" + use + "\"}]}");
        // This sub-business type routes the pay request to the allocation implementation.
        request.getHeader().setSubBizType("pay_for_capital_allocation");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        Supplier<PaymentInfo> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).get(0);
        // The assertTrue repeats await's condition on the returned row, so the test fails here if
        // the payment never reached SUBMITED.
        assertTrue(await(stored, p -> p.getStatus() >= PaymentState.SUBMITED.getId()).getStatus() >= PaymentState.SUBMITED.getId());
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", accNo, "{\"batchSeqId\":\"" + batch + "\"}"),
                EBContext.getContext());
        // Waiting for a status above SUBMITED ends on SUCCESS, FAIL or UNKNOWN alike, as the
        // callers' assertions need.
        return await(stored, p -> p.getStatus() > PaymentState.SUBMITED.getId());
    }

    /**
     * Link-pays from the parent through the child to the payee and, as a caller polls queryLinkpay, queries each of the
     * given number of steps once the bank took it (the 30 s lock against repeated queries of a batch taken as lapsed); the
     * link's detail as queryLinkpay answers it once its message is the expected one or after ten seconds.
     */
    private static QueryLinkPayDetail linkPay(String parent, String child, int steps, String expected, String payeeAccNo, String payeeName,
            String payeeBank, String amount) throws Exception {
        String batch = "L" + Sequence.gen16Sequence();
        LinkPayRequest request = request(LinkPayRequest.class, "linkpay", parent, "{\"batchSeqID\":\"" + batch + "\",\"parentAcnt\":\"" + parent
                + "\",\"childAcnt1\":\"" + child + "\",\"feeType\":\"0\",\"totalAmount\":\"" + amount + "\",\"totalCount\":\"1\",\"details\":[{"
                + "\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"" + batch + "-1\",\"incomeAccNo\":\"" + payeeAccNo + "\",\"incomeAccName\":\""
                + payeeName + "\",\"incomeBankName\":\"" + payeeBank + "\",\"incomeType\":\"company\",\"amount\":\"" + amount
                + "\",\"explanation\":\"货款\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        request.getHeader().setSubBizType("pay_for_linkpay");
        new LinkPayMethod().executeClientRequest(request, EBContext.getContext());
        // The batch gains one stored payment per link step taken.
        Supplier<List<PaymentInfo>> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch);
        // Each get() sends a new queryLinkpay and reads the first detail of its answer.
        Supplier<QueryLinkPayDetail> query = () -> new QueryLinkPayMethod().executeClientRequest(request(QueryLinkPayRequest.class, "queryLinkpay",
                parent, "{\"batchSeqId\":\"" + batch + "\"}"), EBContext.getContext()).getBody().getDetails().get(0);
        for (int i = 1; i <= steps; i++) {
            int step = i;
            // The loop index is copied to an effectively final local for the lambda. The wait is
            // for exactly step rows, all at least SUBMITED, before querying moves the link on.
            assertEquals(step, await(stored, l -> l.size() == step && l.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId())).size());
            // Removing this cache entry clears the lock on repeated queries of the batch, so the
            // next query runs at once; T0001 is the custom id in the host data.
            CosmicCache.delete("eb_queryPay_T0001" + batch);
            query.get();
        }
        // The final answer is polled until its message equals the expected one.
        return await(query, d -> expected.equals(d.getEbStatusMsg()));
    }
}
