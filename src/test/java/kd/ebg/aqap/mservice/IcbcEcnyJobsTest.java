/*
 * Runs the ICBC e-CNY jobs end to end against one IcbcFront gateway and one host, which all tests
 * share. start() builds the gateway data and starts the front on port 0, then reads the chosen
 * port back into the host's configuration. Each test drives a business Method class (balance,
 * detail, pay, query) through the BankJobs helpers and checks what the host stores. The private
 * pay() helper submits a batch, waits for every row to be submitted, queries it, then waits again
 * for final statuses. Because the host's state carries over between tests, payment tests compare
 * balances before and after rather than fixed values.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import bankfront.IcbcFront;
import host.Host;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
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
 * ICBC e-CNY (ICBC_ECNY, part 017) from the start against the stand-in ICBC gateway, through the SDK stand-in's signed
 * calls: the shipped data files, with 12 more transactions three days ago on the wallet 8801000102 (more than the
 * gateway's page of 10) and, in the host, an agency archive of that wallet the gateway does not hold. The main wallet
 * 8801000101 pays (each test by its own amounts); 8801000103 and the account 8801900101 are held by the gateway only.
 */
public class IcbcEcnyJobsTest {

    /**
     * Paying wallet for every exchange, wallet and salary test here, so each of those tests reads
     * its balance first instead of expecting a fixed figure.
     */
    private static final String WALLET = "8801000101";
    /**
     * Wallet that carries the twelve extra credits and the agency archive attributes; the tests
     * expect its balance to stay 3000.00 because its only payment is refused whole.
     */
    private static final String WALLET2 = "8801000102";
    /**
     * Payee in the exchange tests, for both top-up and deposit; no test reads its balance.
     */
    private static final String ACCOUNT = "8801900101";

    /**
     * Set once in start() and stopped in stop(); tests reach it only through the host.
     */
    private static IcbcFront front;

    @BeforeClass
    public static void start() throws Exception {
        // Twelve credits of 1.00, named 客户1 to 客户12, all dated three days back; twelve rows exceed
        // the gateway's page of 10, so the detail job must ask for a second page.
        StringBuilder older = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            // Every entry ends with a comma because the entries are spliced in ahead of the file's
            // first existing transaction.
            older.append("{\"accNo\": \"" + WALLET2 + "\", \"date\": \"today-3\", \"side\": \"C\", \"amount\": \"1.00\", \"oppAccName\": \"客户").append(i).append("\"},");
        }
        // The text pair given to frontData puts the twelve entries at the head of the transactions
        // array.
        front = IcbcFront.start(frontData("stubs/src/main/resources/bankfront/icbcecny.json", "\"transactions\": [", "\"transactions\": [" + older), 0);
        // The same array opening is the text to find and the prefix of its replacement, so the
        // shipped properties stay and the two agency rows are added ahead of them.
        String properties = "\"aqap_object_properties\": [";
        startHost("src/main/resources/host-data.json", "127.0.0.1:18093/", "127.0.0.1:" + front.port() + "/", properties, properties
                + "{\"object_name\": \"BANK_BUSINESS\", \"object_id\": \"" + WALLET2 + "\", \"attr_key\": \"icbc_cloud_agent_zone\", \"attr_value\": \"0200\"},"
                + "{\"object_name\": \"BANK_BUSINESS\", \"object_id\": \"" + WALLET2 + "\", \"attr_key\": \"icbc_cloud_agent_no\", \"attr_value\": \"BDP300000099\"},");
    }

    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceGivesTheWalletsBalanceAndYesterdays() throws Exception {
        assertListed("ICBC_ECNY");
        // The balance helper returns one string, so the full BalanceMethod call below is needed to
        // read the previous day's available balance.
        assertEquals("3000.00", balance(WALLET2));
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", WALLET, "{}");
        Balance main = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances().get(0);
        // The balance's own error text is the assertion message, so a failed query shows the
        // bank's reason.
        assertEquals(main.getError(), "49700.00", main.getLastDayAvailableBalance());
    }

    @Test
    public void detailGivesTheWalletsTransactionsPageByPage() {
        // The last two arguments are the start and end day offsets; days 2 to 1 on WALLET give the
        // shipped pair, each shown as debit/credit then the payee name.
        assertEquals("0.00/2000.00 客户甲, 500.00/0.00 供应商乙", details(WALLET, "detail", 2, 1));
        // Day 3 on WALLET2 holds only the added credits, so all twelve, down to 客户12, arrive only
        // if the job followed the gateway past its first page.
        String older = details(WALLET2, "detail", 3, 3);
        assertEquals(older, 12, older.split(", ").length);
        assertTrue(older, older.contains("0.00/1.00 客户12"));
        // An empty string means the day had no transactions, not that the query failed.
        assertEquals("", details(WALLET2, "detail", 2, 2));
    }

    @Test
    public void exchangeTopsUpFromTheAccountAndDepositsToItThenQueryGivesTheGatewaysResult() throws Exception {
        // Expected net change: +1000 top-up, −400 deposit and 0 for the refused 900000, which
        // gives before + 600.
        BigDecimal before = new BigDecimal(balance(WALLET));
        PaymentInfo topUp = pay(WALLET, "pay", "数币充值", new String[] {ACCOUNT, "工银演示公司", "1000.00"}).get(0);
        // The explanation 数币充值 under subBizType pay leads the host to the company PaymentImpl.
        assertEquals(kd.ebg.aqap.banks.icbc.ecny.service.payment.company.PaymentImpl.class.getName(), topUp.getImplClassName());
        assertEquals(topUp.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) topUp.getStatus());
        assertEquals(PaymentState.SUCCESS.getId(), (int) pay(WALLET, "pay", "数币存银行", new String[] {ACCOUNT, "工银演示公司", "400.00"}).get(0).getStatus());
        // 900000.00 is more than the wallet holds, so the gateway refuses the row with 余额不足
        // (insufficient balance).
        PaymentInfo refused = pay(WALLET, "pay", "数币存银行", new String[] {ACCOUNT, "工银演示公司", "900000.00"}).get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        assertEquals(before.add(new BigDecimal("600.00")), new BigDecimal(balance(WALLET)));
    }

    @Test
    public void walletToWalletPayThenQueryMovesTheMoney() throws Exception {
        BigDecimal before = new BigDecimal(balance(WALLET));
        // 8801000103 is held only by the gateway, so only the payer's drop of 300 is checked.
        PaymentInfo paid = pay(WALLET, "pay", "数币转数币", new String[] {"8801000103", "工银数币员工钱包", "300.00"}).get(0);
        assertEquals(kd.ebg.aqap.banks.icbc.ecny.service.payment.etoe.QueryPayImpl.class.getName(), paid.getQueryImplClassName());
        assertEquals(paid.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) paid.getStatus());
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance(WALLET)));
    }

    @Test
    public void salaryToWalletsGivesEachRowsResult() throws Exception {
        BigDecimal before = new BigDecimal(balance(WALLET));
        // The third row asks for 800000.00 and is refused for balance, so only 200 + 100 = 300
        // leaves the wallet.
        List<PaymentInfo> paid = pay(WALLET, "pay_for_salary", "工资", new String[] {"8801000103", "员工甲", "200.00"},
                new String[] {"0091000000000009", "员工乙", "100.00"}, new String[] {"0091000000000008", "员工丙", "800000.00"});
        assertEquals(kd.ebg.aqap.banks.icbc.ecny.service.payment.salary.PaymentImpl.class.getName(), paid.get(0).getImplClassName());
        // Statuses are joined in detail order, which pay() gives by sorting on detailSeqID, so the
        // string lines up with the rows above.
        assertEquals(PaymentState.SUCCESS.getId() + " " + PaymentState.SUCCESS.getId() + " " + PaymentState.FAIL.getId(),
                paid.stream().map(p -> String.valueOf(p.getStatus())).collect(Collectors.joining(" ")));
        assertTrue(paid.get(2).getBankMsg(), paid.get(2).getBankMsg().contains("余额不足"));
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance(WALLET)));
    }

    @Test
    public void salaryUnderAnArchiveTheGatewayDoesNotHoldIsRefusedWhole() throws Exception {
        // WALLET2's agency archive exists only in the host, so the gateway rejects the whole
        // batch.
        List<PaymentInfo> refused = pay(WALLET2, "pay_for_salary", "工资", new String[] {"8801000103", "员工甲", "10.00"});
        assertEquals(refused.get(0).getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.get(0).getStatus());
        assertTrue(refused.get(0).getBankMsg(), refused.get(0).getBankMsg().contains("代理业务档案0200/BDP300000099不存在"));
        // The rejected batch leaves WALLET2 untouched, and that keeps this check valid whichever
        // test runs first.
        assertEquals("3000.00", balance(WALLET2));
    }

    @Test
    public void aPayWithoutAnExchangeKeywordIsNotSent() throws Exception {
        // 货款 contains none of the exchange keywords, so the host fails the row itself with 未包含关键字
        // and the gateway never sees it.
        PaymentInfo unsent = pay(WALLET, "pay", "货款", new String[] {ACCOUNT, "工银演示公司", "1.00"}).get(0);
        assertEquals(PaymentState.FAIL.getId(), (int) unsent.getStatus());
        assertTrue(unsent.getBankMsg(), unsent.getBankMsg().contains("未包含关键字"));
    }

    /**
     * Pays a new batch from the wallet with the explanation (which routes it) to the payees ({accNo, name, amount}),
     * queries it once the bank took it; the payments in detail order once done.
     */
    private static List<PaymentInfo> pay(String accNo, String subBizType, String explanation, String[]... payees) throws Exception {
        // A new batch number for each call keeps batches apart in the shared host, and every
        // detail ID is built from it.
        String batch = "E" + Sequence.gen16Sequence();
        StringBuilder details = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < payees.length; i++) {
            // Detail IDs run batch-1, batch-2, and so on; the explanation fills both explanation
            // and useCN, and every row is sent as a company payee at 中国工商银行.
            details.append(i == 0 ? "" : ",").append("{\"detailSeqID\":\"").append(batch).append('-').append(i + 1).append("\",\"incomeAccNo\":\"")
                    .append(payees[i][0]).append("\",\"incomeAccName\":\"").append(payees[i][1]).append("\",\"incomeBankName\":\"中国工商银行\",\"amount\":\"")
                    .append(payees[i][2]).append("\",\"incomeType\":\"company\",\"explanation\":\"").append(explanation).append("\",\"useCode\":\"-1\",\"useCN\":\"")
                    .append(explanation).append("\"}");
            // totalAmount is the sum of the rows; for the salary test 200.00 + 100.00 + 800000.00
            // gives 800300.00.
            total = total.add(new BigDecimal(payees[i][2]));
        }
        PayRequest request = request(PayRequest.class, "pay", accNo, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + total
                + "\",\"totalCount\":" + payees.length + ",\"details\":[" + details + "]}");
        // subBizType is set after the request is built, so the same helper sends both ordinary pay
        // and pay_for_salary.
        request.getHeader().setSubBizType(subBizType);
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        // The rows are read again from PaymentInfoService on each poll and sorted by detailSeqID,
        // so the result follows the order of the payees.
        Supplier<List<PaymentInfo>> stored = () -> PaymentInfoService.getInstance().selectByBatchSeqID(batch).stream()
                .sorted(Comparator.comparing(PaymentInfo::getDetailSeqID)).collect(Collectors.toList());
        // The query is sent only after every row's status id has reached at least SUBMITED.
        await(stored, l -> l.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId()));
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", accNo, "{\"batchSeqId\":\"" + batch + "\"}"),
                EBContext.getContext());
        // The second wait ends only when every row's status id is above SUBMITED, which means the
        // query has produced a result for each row.
        return await(stored, l -> l.stream().allMatch(p -> p.getStatus() > PaymentState.SUBMITED.getId()));
    }
}
