/*
 * Runs the ABC_ECNY bank plug-in end to end against a bank front started in this JVM. start()
 * launches the front with extra accounts and transactions, then starts the host with its
 * configured front port replaced by the port the front actually got. Every test then calls the
 * plug-in's business methods through the BankJobs helpers, and all tests share the one front and
 * host. For that reason the payment tests compare balances with a value read before they pay, not
 * with fixed numbers. Single payments go through BoshJobsTest.payOne, and link payments go through
 * linkPay, which submits, waits for the stored status and then polls the query.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;
import static kd.ebg.aqap.mservice.BoshJobsTest.payOne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.function.Supplier;

import bankfront.AbcEcnyFront;
import host.Host;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.payment.LinkPayMethod;
import kd.ebg.aqap.business.payment.QueryLinkPayMethod;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.linkpay.LinkPayRequest;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayDetail;
import kd.ebg.aqap.common.entity.biz.querylinkpay.QueryLinkPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 中国农业银行数字人民币 (ABC_ECNY, part 001) from the start against its stand-in front (TCP, GBK, '0' + length + <ap>), detail
 * files through the front proxy on the same port: the shipped data files, with 25 more transactions three days ago (more
 * than the plug-in's page of 20), and a wallet 9801000103 (in the host too) that pays, and another company's wallet
 * 9801000104; the shipped host data links pay natively (LINK_PAY_CONFIG NATIVE_LINK_PAY).
 */
public class AbcEcnyJobsTest {

    /**
     * The wallet that pays in every payment test; it is added both to the front's accounts, with
     * 70000.00, and to the host's account rows, so the host routes it to this bank version.
     */
    private static final String PAYER = "9801000103";
    /**
     * Used as the payee's bank name; the recharge and withdrawal tests set it or another bank's
     * branch name, to show that the payee's bank does not change the routing.
     */
    private static final String ABC = "中国农业银行";

    /**
     * Held so that stop() can shut it down; start() passes its port to the host.
     */
    private static AbcEcnyFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Builds 25 credits of 1.00 dated three days back, each with a distinct counterparty name,
        // as JSON array items that each end in a comma so they can go in front of the shipped
        // items.
        StringBuilder older = new StringBuilder();
        for (int i = 1; i <= 25; i++) {
            older.append("{\"accNo\": \"9801000101\", \"date\": \"today-3\", \"side\": \"C\", \"amount\": \"1.00\", \"oppAccName\": \"客户").append(i).append("\"},");
        }
        // Each text pair after the path replaces an array's opening bracket with that bracket plus
        // new items, putting the extra records ahead of the shipped ones; the front is started
        // with port 0, and its actual port is read back with front.port().
        front = AbcEcnyFront.start(frontData("stubs/src/main/resources/bankfront/abcecny.json", "\"transactions\": [", "\"transactions\": [" + older,
                "\"accounts\": [", "\"accounts\": [{\"accNo\": \"" + PAYER + "\", \"accName\": \"农行数币付款公司\", \"type\": \"WT09\", \"balance\": \"70000.00\"},"
                        + "{\"accNo\": \"9801000104\", \"accName\": \"数币客户公司\", \"type\": \"WT09\", \"balance\": \"0.00\"},"), 0);
        // The host's configured port 18102 becomes the front's port, and PAYER is put first in the
        // account rows with bank version ABC_ECNY and login ABC_ECNY-1.
        startHost("src/main/resources/host-data.json", "\"18102\"", "\"" + front.port() + "\"",
                "\"aqap_bank_acnt\": [", "\"aqap_bank_acnt\": [{\"number\": \"" + PAYER + "\", \"name\": \"农行数币付款公司\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"ABC_ECNY\", \"bank_login_id\": \"ABC_ECNY-1\", \"iso_currency\": \"CNY\", \"bank_name\": \"" + ABC + "\", \"enable\": \"1\"},");
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceOfAWalletAndOfASubWalletGiveTheFrontsBalances() throws Exception {
        assertListed("ABC_ECNY");
        assertEquals("500000.00", balance("9801000101"));
        assertEquals("20000.00", balance("9801000102"));
        // The sub-wallet is asked for by itself, to check that the balance row returned carries
        // that wallet's own number.
        BatchBalanceRequest subWallet = request(BatchBalanceRequest.class, "balance", "9801000102", "{}");
        assertEquals("9801000102", new BalanceMethod().executeClientRequest(subWallet, EBContext.getContext()).getBody().getBalances().get(0).getAccNo());
    }

    @Test
    public void detailGivesTheFrontsDoneTransactionsAndLeavesOutFailedOnes() {
        // The two numbers are a day range counted back from today (0 is today); each entry reads
        // amount out/amount in and then the counterparty. Today has only one done transaction,
        // because the failed one is left out.
        assertEquals("0.00/1800.00 客户丙", details("9801000101", "detail", 0, 0));
        assertEquals("3200.00/0.00 供应商甲", details("9801000101", "detail", 1, 1));
    }

    @Test
    public void detailReadsPagesUntilNoneRemainAndNoRecordIsNoError() {
        // Three days back holds exactly the 25 added records, more than one page of 20, so all 25
        // arrive only if the plug-in keeps asking for pages until none remain.
        String older = details("9801000101", "detail", 3, 3);
        assertEquals(older, 25, older.split(", ").length);
        assertTrue(older, older.contains("0.00/1.00 客户25"));
        // Two days back has no records and gives an empty string rather than an error.
        assertEquals("", details("9801000101", "detail", 2, 2));
    }

    @Test
    public void walletToWalletPayThenQueryMovesTheMoneyAndALackOfFundsFails() throws Exception {
        // Other tests in this class also spend from PAYER, so only the change from this value is
        // checked.
        BigDecimal before = new BigDecimal(balance(PAYER));
        // The keyword at the start of the explanation chooses the implementation class, which the
        // next line checks.
        PaymentInfo paid = payOne(PAYER, "数币转数币 货款", "9801000104", "数币客户公司", ABC + "上海分行", "", "300.00");
        assertEquals(kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.PayImpl.class.getName(), paid.getImplClassName());
        assertEquals(paid.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.getStatus());
        // 900000.00 is more than PAYER holds, so the bank refuses it with an insufficient-funds
        // message and only the 300.00 leaves the wallet.
        PaymentInfo refused = payOne(PAYER, "数币转数币 货款", "9801000104", "数币客户公司", ABC, "", "900000.00");
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance(PAYER)));
    }

    @Test
    public void rechargeAndWithdrawalAtThisAndAnotherBankMoveTheMoney() throws Exception {
        BigDecimal before = new BigDecimal(balance(PAYER));
        String recharge = kd.ebg.aqap.banks.abc.ecny.service.payment.recharge.PayImpl.class.getName();
        String withdrawal = kd.ebg.aqap.banks.abc.ecny.service.payment.withdrawal.PayImpl.class.getName();
        // Recharges of 1000.00 and 400.00 and withdrawals of 200.00 and 100.00 add up to +1100.00;
        // whether the payee is at this bank or another, only the explanation decides the class.
        PaymentInfo in = payOne(PAYER, "数币充值", "9801000199", "农行数币演示公司", ABC, "", "1000.00");
        assertEquals(recharge, in.getImplClassName());
        assertEquals(in.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) in.getStatus());
        PaymentInfo inOther = payOne(PAYER, "数币充值", "6222000098", "农行数币演示公司工行户", "工商银行北京分行", "", "400.00");
        assertEquals(recharge, inOther.getImplClassName());
        assertEquals(inOther.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) inOther.getStatus());
        PaymentInfo out = payOne(PAYER, "数币存银行", "9801000199", "农行数币演示公司", ABC, "", "200.00");
        assertEquals(withdrawal, out.getImplClassName());
        assertEquals(out.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) out.getStatus());
        PaymentInfo outOther = payOne(PAYER, "数币存银行", "6222000098", "农行数币演示公司工行户", "工商银行北京分行", "", "100.00");
        assertEquals(withdrawal, outOther.getImplClassName());
        assertEquals(outOther.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) outOther.getStatus());
        assertEquals(before.add(new BigDecimal("1100.00")), new BigDecimal(balance(PAYER)));
    }

    @Test
    public void aPaymentWithoutARoutingKeywordIsRefused() {
        try {
            // Without a routing keyword, routing throws before anything is sent. fail() is inside
            // the try, but its AssertionError is an Error and not an Exception, so the catch does
            // not swallow it.
            payOne(PAYER, "货款", "9801000104", "数币客户公司", ABC, "", "1.00");
            fail("routed without a keyword");
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("未能识别的数币付款类型"));
        }
    }

    @Test
    public void nativeLinkPayPaysFromTheChildWalletAndReportsAFailure() throws Exception {
        // Only the 50.00 leaves PAYER: the refused 900000.00 moves nothing, and the parent wallet
        // keeps its 500000.00 because the child wallet makes the payment.
        BigDecimal before = new BigDecimal(balance(PAYER));
        assertEquals("支付已成功", linkPay("50.00").getEbStatusMsg());
        assertEquals("支付已失败", linkPay("900000.00").getEbStatusMsg());
        assertEquals(before.subtract(new BigDecimal("50.00")), new BigDecimal(balance(PAYER)));
        assertEquals("500000.00", balance("9801000101"));
    }

    /**
     * Link-pays from the parent wallet 9801000101 through the paying wallet to another company's wallet, which the bank
     * does in one payment from the child; queries it once the bank took it; the link's detail as queryLinkpay answers it
     * once it is done or after ten seconds.
     */
    private static QueryLinkPayDetail linkPay(String amount) throws Exception {
        // A fresh batch id on each call limits the stored-payment lookup to this link payment.
        String batch = "L" + Sequence.gen16Sequence();
        // The request is addressed to the parent wallet, with PAYER as childAcnt1 and one detail
        // whose amount equals the total.
        LinkPayRequest request = request(LinkPayRequest.class, "linkpay", "9801000101", "{\"batchSeqID\":\"" + batch
                + "\",\"parentAcnt\":\"9801000101\",\"childAcnt1\":\"" + PAYER + "\",\"feeType\":\"0\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":\"1\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"" + batch
                + "-1\",\"incomeAccNo\":\"9801000104\",\"incomeAccName\":\"数币客户公司\",\"incomeBankName\":\"" + ABC + "\",\"incomeType\":\"company\","
                + "\"amount\":\"" + amount + "\",\"explanation\":\"数币转数币 联动\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        request.getHeader().setSubBizType("pay_for_linkpay");
        new LinkPayMethod().executeClientRequest(request, EBContext.getContext());
        // Re-read on every poll, since the stored row changes as the plug-in works through the
        // payment.
        Supplier<PaymentInfo> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).get(0);
        // await polls until the predicate holds or it gives up, so the next assert reports the
        // last status message if the time ran out.
        PaymentInfo step = await(stored, p -> p.getStatus() >= PaymentState.SUBMITED.getId());
        assertTrue(step.getStatusMsg(), step.getStatus() >= PaymentState.SUBMITED.getId());
        // The stored row shows that native link pay was chosen, that the payment is made from
        // PAYER and not from the parent, and that it goes through the wallet-to-wallet class.
        assertEquals("linkPay_native", step.getLinkpayType());
        assertEquals(PAYER, step.getAccNo());
        assertEquals(kd.ebg.aqap.banks.abc.ecny.service.payment.etoe.PayImpl.class.getName(), step.getImplClassName());
        Supplier<QueryLinkPayDetail> query = () -> new QueryLinkPayMethod().executeClientRequest(request(QueryLinkPayRequest.class, "queryLinkpay",
                "9801000101", "{\"batchSeqId\":\"" + batch + "\"}"), EBContext.getContext()).getBody().getDetails().get(0);
        query.get();
        // Done means an eb status message that starts with 支付已, the prefix shared by the success
        // and the failure messages checked by the caller.
        return await(query, d -> d.getEbStatusMsg() != null && d.getEbStatusMsg().startsWith("支付已"));
    }
}
