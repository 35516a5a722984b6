/*
 * Runs the HSBL_DC bank jobs end to end against a front that answers both the front-machine TCP
 * messages and the HTTPS API. start() builds extra past transactions and starts the front. It
 * makes this JVM's HTTPS connections use the front's client sockets, then starts the host with the
 * front's ports, generated key paths and password, a two-lease login and an extra account. Tests
 * choose the balance, detail and domestic-pay routes through way(), since these settings persist
 * in the shared host. Pay helpers wait until the bank has taken a batch. Query helpers wait until
 * every unfinished payment shows a sync time later than it had before the query.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.day;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.net.ssl.HttpsURLConnection;

import bankfront.HsblFront;
import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.aqap.business.balance.BalanceMethod;
import kd.ebg.aqap.business.detail.DetailMethod;
import kd.ebg.aqap.business.payment.OverseaPayMethod;
import kd.ebg.aqap.business.payment.PayMethod;
import kd.ebg.aqap.business.payment.QueryOverseaPayMethod;
import kd.ebg.aqap.business.payment.QueryPayMethod;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.balance.Balance;
import kd.ebg.aqap.common.entity.biz.balance.BatchBalanceRequest;
import kd.ebg.aqap.common.entity.biz.detail.DetailRequest;
import kd.ebg.aqap.common.entity.biz.pay.OverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryOverseaPayRequest;
import kd.ebg.aqap.common.entity.biz.querypay.QueryPayRequest;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 恒生银行 (HSBL_DC, part 016) from the start against the stand-in front machine (the Kingdee front's <simulator> messages
 * over TCP) and HSBC API (HTTPS, PGP-sealed JSON), whose keys and certificate are made for the run and handed to the host:
 * the shipped data files, with 12 more transactions (more than the API's page of 5) three days ago on 6801000101 and four
 * days ago on both accounts, the login allowed two calls at once, payment statuses queried again at once, and in the host
 * an account the bank does not hold. Which way balance, detail and domestic pay go is the bank version's setting each test sets. 6801000101 is only
 * queried; 6801000102 pays (each test by its own amounts); 6801900101 is a payee held by the bank, other payees are at
 * other banks and wait for the clearing (settle()).
 */
public class HsblJobsTest {

    /**
     * Only queried, never paid from, so its balances and details stay fixed.
     */
    private static final String QUERIED = "6801000101";
    /**
     * The only paying account. Tests compare its balance before and after because they share it.
     */
    private static final String PAYER = "6801000102";
    /**
     * Payee held by the bank, so payments to it are expected to finish at once instead of waiting
     * for the clearing.
     */
    private static final String HELD_PAYEE = "6801900101";

    /**
     * Shared by every test. settle() on it runs the clearing for oversea payments.
     */
    private static HsblFront front;
    /**
     * Counter behind tooMuch(). It lives for the whole class, so each refused amount differs from
     * every earlier one.
     */
    private static int refusals;

    @BeforeClass
    public static void start() throws Exception {
        // The loop runs three times. The first pass, while older is still empty, dates twelve
        // credits for QUERIED at today-3. The next two date twelve more for QUERIED and twelve for
        // PAYER at today-4. Entry i gets time 1000 followed by two digits and amount i.00; for
        // example, i = 7 gives time 100007 and amount 7.00.
        StringBuilder older = new StringBuilder();
        for (String accNo : new String[] {QUERIED, QUERIED, PAYER}) {
            String day = older.length() == 0 ? "today-3" : "today-4";
            for (int i = 1; i <= 12; i++) {
                older.append("{\"accNo\": \"").append(accNo).append("\", \"date\": \"" + day + "\", \"time\": \"1000").append(String.format("%02d", i))
                        .append("\", \"side\": \"C\", \"amount\": \"").append(i).append(".00\", \"oppAccName\": \"客户").append(i).append("\"},");
            }
        }
        // The generated entries go ahead of the shipped transactions. 0 is passed as the port, and
        // the real ports are read back from the front.
        front = HsblFront.start(frontData("stubs/src/main/resources/bankfront/hsbl.json", "\"transactions\": [", "\"transactions\": [" + older), 0);
        // Every HttpsURLConnection created afterwards in this JVM uses the front's socket factory.
        // That is how the host's API calls reach the front over HTTPS.
        HttpsURLConnection.setDefaultSSLSocketFactory(front.clientSockets());
        // Holds the generated key file paths and the private key password, which are written into
        // the host data below.
        Map<String, String> keys = front.hostKeys();
        // Common start of a bank config row for login HSBL_DC-1. It is reused for the password row
        // and the added leaseNum row.
        String config = "{\"number\": \"HSBL_DC-1\", \"custom_id\": \"T0001\", \"bank_version_id\": \"HSBL_DC\", \"bank_config_id\": ";
        // Pairs of find/replace text. They set the front's TCP and API ports in place of 18108 and
        // 18109, fill the two empty key path tags and the empty key password, add leaseNum 2 to
        // the login config, and add account 6801000109, which the bank does not hold.
        startHost("src/main/resources/host-data.json", "\"18108\"", "\"" + front.port() + "\"", "\"18109\"", "\"" + front.apiPort() + "\"",
                "\"customer-secret.asc\", \"bank_config_value_tag\": \"\"", "\"customer-secret.asc\", \"bank_config_value_tag\": \"" + keys.get("privateKeyPath") + "\"",
                "\"bank-public.asc\", \"bank_config_value_tag\": \"\"", "\"bank-public.asc\", \"bank_config_value_tag\": \"" + keys.get("publicKeyPath") + "\"",
                config + "\"privateKeyPd\", \"bank_config_value\": \"\"", config + "\"privateKeyPd\", \"bank_config_value\": \"" + keys.get("privateKeyPd") + "\"",
                "\"aqap_bank_login_config\": [", "\"aqap_bank_login_config\": [" + config + "\"leaseNum\", \"bank_config_value\": \"2\", \"config_type\": \"ebg\"},",
                "\"aqap_bank_acnt\": [", "\"aqap_bank_acnt\": [{\"number\": \"6801000109\", \"name\": \"恒生未开户\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"HSBL_DC\", \"bank_login_id\": \"HSBL_DC-1\", \"iso_currency\": \"CNY\", \"country\": \"中国\", \"enable\": \"1\"},");
        // Written through the ORM, so it needs the host already running.
        setting("common_business", "QUERY_PAY_TIME_LIMIT", "0");
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceFromTheFrontMachineGivesTheHeldAvailableAndLastDaysBalances() throws Exception {
        assertListed("HSBL_DC");
        // Each test sets its own routes because the settings outlive the test and JUnit does not
        // fix the test order.
        way("FILE", "iFile");
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", QUERIED, "{}");
        Balance balance = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances().get(0);
        // The front-machine route gives three figures: current, available and last day's
        // available. getError() serves as the assertion message so a refusal shows why.
        assertEquals(balance.getError(), "800000.00 795000.00 798500.00",
                balance.getCurrentBalance() + " " + balance.getAvailableBalance() + " " + balance.getLastDayAvailableBalance());
        assertEquals("查询余额出现异常", balance("6801000109"));
    }

    @Test
    public void balanceThroughTheApiGivesTheReportsBookedAndAvailableBalances() throws Exception {
        way("API", "iFile");
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", QUERIED, "{}");
        Balance balance = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances().get(0);
        // The API route gives only booked and available balances, so just two figures are
        // compared.
        assertEquals(balance.getError(), "800000.00 795000.00", balance.getCurrentBalance() + " " + balance.getAvailableBalance());
        assertEquals("查询余额出现异常", balance("6801000109"));
    }

    @Test
    public void detailFromTheFrontMachineGivesTodaysAndThePastDaysTransactions() throws Exception {
        way("FILE", "iFile");
        assertEquals("0.00/1500.00 客户甲", details(QUERIED, "detail", 0, 0));
        // The range 1 to 0 covers yesterday and today. The added entries from three and four days
        // back do not show.
        assertEquals("0.00/1500.00 客户甲, 2500.00/0.00 供应商乙", details(QUERIED, "detail", 1, 0));
    }

    @Test
    public void detailThroughTheApiGivesEachDaysTransactionsPageByPage() throws Exception {
        way("API", "iFile");
        // Three days back holds exactly the twelve added credits. With the API's page of 5 they
        // take three pages (5 + 5 + 2), so a count of 12 shows every page was read.
        String older = apiDetails(QUERIED, 3, 3);
        assertEquals(older, 12, older.split(", ").length);
        // Entry 12 sits on the last page, so its presence shows paging went to the end.
        assertTrue(older, older.contains("0.00/12.00 客户12"));
        // Nothing is dated two days back, and joining an empty stream gives an empty string.
        assertEquals("", apiDetails(QUERIED, 2, 2));
    }

    @Test
    public void detailOfTwoAccountsAtOnceThroughTheApiKeepsEachAccountsPages() throws Exception {
        way("API", "iFile");
        // Two queries run at once, which the two-lease login allows. Each account has twelve
        // entries four days back, so each result must count exactly 12 for the pages not to have
        // been mixed.
        CompletableFuture<String> first = CompletableFuture.supplyAsync(() -> apiDetails(QUERIED, 4, 4));
        CompletableFuture<String> second = CompletableFuture.supplyAsync(() -> apiDetails(PAYER, 4, 4));
        assertEquals(first.get(), 12, first.get().split(", ").length);
        assertEquals(second.get(), 12, second.get().split(", ").length);
    }

    @Test
    public void iFilePayThenQueryGivesEachPaymentsStatus() throws Exception {
        way("FILE", "iFile");
        BigDecimal before = new BigDecimal(balance(PAYER));
        // Three payees: one held by the bank (expected SUCCESS), one at another bank (SUBMITED
        // until the clearing), and one too large (FAIL).
        List<PaymentInfo> paid = query(pay(PAYER, new String[] {HELD_PAYEE, "恒生客户甲", "恒生银行", "300.00"},
                new String[] {"6222000033", "供应商丙", "招商银行", "200.00"}, new String[] {"6222000044", "供应商丁", "工商银行", tooMuch()}));
        assertEquals(kd.ebg.aqap.banks.hsbl.dc.service.payment.company.PaymentImpl.class.getName(), paid.get(0).getImplClassName());
        assertTrue(paid.get(0).getBankDetailSeqID(), paid.get(0).getBankDetailSeqID().startsWith("kd"));
        assertEquals(PaymentState.SUCCESS.getId() + " " + PaymentState.SUBMITED.getId() + " " + PaymentState.FAIL.getId(), statuses(paid));
        assertTrue(paid.get(1).getBankMsg(), paid.get(1).getBankMsg().endsWith("清算中"));
        assertTrue(paid.get(2).getBankMsg(), paid.get(2).getBankMsg().contains("余额不足"));
        // 300.00 + 200.00 = 500.00 is debited. The payment still waiting for the clearing has
        // already been taken from the account; the refused one has not.
        assertEquals(before.subtract(new BigDecimal("500.00")), new BigDecimal(balance(PAYER)));
    }

    @Test
    public void xmlFilePayThenQueryGivesEachPaymentsStatus() throws Exception {
        // The xml route is handled by the border PaymentImpl.
        way("FILE", "xml");
        BigDecimal before = new BigDecimal(balance(PAYER));
        List<PaymentInfo> paid = query(pay(PAYER, new String[] {HELD_PAYEE, "恒生客户甲", "恒生银行", "100.00"},
                new String[] {"6222000044", "供应商丁", "工商银行", tooMuch()}));
        assertEquals(kd.ebg.aqap.banks.hsbl.dc.service.payment.border.PaymentImpl.class.getName(), paid.get(0).getImplClassName());
        assertEquals(PaymentState.SUCCESS.getId() + " " + PaymentState.FAIL.getId(), statuses(paid));
        assertEquals(before.subtract(new BigDecimal("100.00")), new BigDecimal(balance(PAYER)));
    }

    @Test
    public void apiSinglePayThenQueryGivesTheBanksStatus() throws Exception {
        // With the api route, a single payee goes through the single-payment implementation,
        // checked here by its query class.
        way("FILE", "api");
        BigDecimal before = new BigDecimal(balance(PAYER));
        PaymentInfo paid = query(pay(PAYER, new String[] {HELD_PAYEE, "恒生客户甲", "恒生银行", "50.00"})).get(0);
        assertEquals(kd.ebg.aqap.banks.hsbl.dc.service.api.payment.single.SingleQueryPaymentImpl.class.getName(), paid.getQueryImplClassName());
        assertEquals(paid.getBankMsg(), PaymentState.SUCCESS.getId(), (int) paid.getStatus());
        assertEquals(before.subtract(new BigDecimal("50.00")), new BigDecimal(balance(PAYER)));
        // No query is sent here. The refusal must already be stored when taken() returns, which
        // also means FAIL counts as at or past SUBMITED.
        PaymentInfo refused = stored(pay(PAYER, new String[] {HELD_PAYEE, "恒生客户甲", "恒生银行", tooMuch()})).get(0);
        assertEquals(PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
    }

    @Test
    public void apiBulkPayThenQueryGivesEachTransactionsStatus() throws Exception {
        // With the api route, several payees go through the bulk PaymentImpl.
        way("FILE", "api");
        BigDecimal before = new BigDecimal(balance(PAYER));
        List<PaymentInfo> paid = query(pay(PAYER, new String[] {HELD_PAYEE, "恒生客户甲", "恒生银行", "60.00"}, new String[] {"6222000033", "供应商丙", "招商银行", "70.00"},
                new String[] {"6222000044", "供应商丁", "工商银行", tooMuch()}));
        assertEquals(kd.ebg.aqap.banks.hsbl.dc.service.api.payment.bulk.PaymentImpl.class.getName(), paid.get(0).getImplClassName());
        assertEquals(PaymentState.SUCCESS.getId() + " " + PaymentState.SUBMITED.getId() + " " + PaymentState.FAIL.getId(), statuses(paid));
        // 60.00 + 70.00 = 130.00 is debited, including the payment still waiting for the clearing.
        assertEquals(before.subtract(new BigDecimal("130.00")), new BigDecimal(balance(PAYER)));
    }

    @Test
    public void overseaPriorityPayWaitsForTheClearingThenIsDone() throws Exception {
        clearedOverseaPay("TRF", "URGP", "400.00", kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.pp.PaymentImpl.class);
    }

    @Test
    public void overseaAchPayUsesTheAccountsDebtorIdOnceADay() throws Exception {
        clearedOverseaPay("TRF", "NURG", "120.00", kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.ach.PaymentImpl.class);
        // A second ACH payment on the same day from the same account fails while the request is
        // being packed.
        PaymentInfo again = stored(overseaPay(PAYER, "TRF", "NURG", "130.00")).get(0);
        assertEquals(PaymentState.FAIL.getId(), (int) again.getStatus());
        assertTrue(again.getBankMsg(), again.getBankMsg().contains("打包银行付款请求报文出现异常"));
    }

    @Test
    public void overseaChequeIsDrawnAtTheClearing() throws Exception {
        clearedOverseaPay("CHK", "", "80.00", kd.ebg.aqap.banks.hsbl.dc.service.payment.oversea.check.PaymentImpl.class);
    }

    @Test
    public void overseaTransferWithoutAServiceLevelIsNotTaken() throws Exception {
        // An empty service level on a transfer is expected to throw from overseaPay before any
        // payment is taken.
        try {
            overseaPay(PAYER, "TRF", "", "10.00");
            fail("taken without a service level");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("服务级别不能为空"));
        }
    }

    /** Sets how balance and detail (FILE / API) and domestic pay (iFile / xml / api) go. */
    private static void way(String balanceAndDetail, String domesticPay) {
        // The key names are used as they stand. Balance and detail always get the same route.
        setting("HSBL_DC", "HSBL_DC_BALANCE_MENTHOD", balanceAndDetail);
        setting("HSBL_DC", "HSBL_DC_DETAIL_MENTHOD", balanceAndDetail);
        setting("HSBL_DC", "HSBL_DC_BORDER_MENTHOD", domesticPay);
    }

    private static void setting(String objectId, String key, String value) {
        // The old row is deleted first so each key has only one value after repeated calls.
        ORM.delete("aqap_object_properties", QFilter.of("object_id=? and attr_key=?", objectId, key).toArray());
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_object_properties");
        row.set("custom_id", "T0001");
        row.set("object_name", "BANK_BUSINESS");
        row.set("object_id", objectId);
        row.set("attr_key", key);
        row.set("attr_value", value);
        ORM.save(row);
    }

    /** The account's details between the days as "debit/credit explanation", sorted (the API's entries name no opposite). */
    private static String apiDetails(String accNo, int fromDaysAgo, int toDaysAgo) {
        // day(n) gives the date n days back, and the range includes both ends.
        DetailRequest request = request(DetailRequest.class, "detail", accNo, "{\"startDate\":\"" + day(fromDaysAgo) + "\",\"endDate\":\"" + day(toDaysAgo) + "\"}");
        request.getHeader().setOperationName("detail");
        // Sorting the text makes the result independent of page order and of the order in which
        // concurrent pages arrive.
        return new DetailMethod().executeClientRequest(request, EBContext.getContext()).getBody().getDetails().stream()
                .map(d -> d.getDebitAmount() + "/" + d.getCreditAmount() + " " + d.getExplanation()).sorted().collect(Collectors.joining(", "));
    }

    /** Pays a new batch from the account to the payees ({accNo, name, bank, amount}); its batch once the bank took it. */
    private static String pay(String accNo, String[]... payees) throws Exception {
        // gen16Sequence makes a new batch number each call, so stored() finds only this batch.
        String batch = "H" + Sequence.gen16Sequence();
        StringBuilder details = new StringBuilder();
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < payees.length; i++) {
            // Details are numbered from 1, so the detail IDs are batch-1, batch-2 and so on, in
            // payee order.
            details.append(i == 0 ? "" : ",").append("{\"detailSeqID\":\"").append(batch).append('-').append(i + 1).append("\",\"incomeAccNo\":\"")
                    .append(payees[i][0]).append("\",\"incomeAccName\":\"").append(payees[i][1]).append("\",\"incomeBankName\":\"").append(payees[i][2])
                    .append("\",\"amount\":\"").append(payees[i][3]).append("\",\"incomeType\":\"company\",\"explanation\":\"货款\",\"useCode\":\"-1\",\"useCN\":\"货款\"}");
            // BigDecimal keeps the total exact. For example, 300.00 + 200.00 + 900001.00 gives
            // 900501.00.
            total = total.add(new BigDecimal(payees[i][3]));
        }
        PayRequest request = request(PayRequest.class, "pay", accNo, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + total
                + "\",\"totalCount\":" + payees.length + ",\"details\":[" + details + "]}");
        request.getHeader().setSubBizType("pay");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        // Returns only after every payment in the batch is at least SUBMITED.
        taken(batch);
        return batch;
    }

    /** Pays one oversea payment in CNY to a Hong Kong payee at another bank (CHK: a cheque to the payee); its batch once the bank took it. */
    private static String overseaPay(String accNo, String method, String serviceLevel, String amount) throws Exception {
        String batch = "O" + Sequence.gen16Sequence();
        // The payee is fixed. The amount is paid in CNY at a rate of 1, so actualAmount equals
        // amount. The cheque fields are sent on every method.
        OverseaPayRequest request = request(OverseaPayRequest.class, "overseaPay", accNo, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"012345678901\",\"incomeAccName\":\"HK TRADING LTD\","
                + "\"incomeBankName\":\"HSBC HONG KONG\",\"incomeSwiftCode\":\"HSBCHKHH\",\"incomeCountry\":\"HK\",\"amount\":\"" + amount + "\",\"actualAmount\":\""
                + amount + "\",\"payCurrency\":\"CNY\",\"exchangeRate\":\"1\",\"payerFeeType\":\"01\",\"paymentMethod\":\"" + method + "\",\"serviceLevel\":\""
                + serviceLevel + "\",\"chequeType\":\"BCHQ\",\"deliveryMethod\":\"MLCD\",\"chequeUsage\":\"CHQ\",\"incomeType\":\"company\","
                + "\"explanation\":\"GOODS\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        request.getHeader().setSubBizType("overseaPay");
        new OverseaPayMethod().executeClientRequest(request, EBContext.getContext());
        taken(batch);
        return batch;
    }

    /**
     * Pays one oversea payment, which the bank debits at once and which stays in the clearing (the query says the bank is
     * still at it) until the clearing runs; the next query says it is done.
     */
    private static void clearedOverseaPay(String method, String serviceLevel, String amount, Class<?> impl) throws Exception {
        // Read before paying so the immediate debit can be checked.
        BigDecimal before = new BigDecimal(balance(PAYER));
        String batch = overseaPay(PAYER, method, serviceLevel, amount);
        PaymentInfo paid = queryOversea(batch).get(0);
        assertEquals(impl.getName(), paid.getImplClassName());
        // After the first query the payment is still SUBMITED, even though the account has already
        // been debited.
        assertEquals(paid.getBankMsg(), PaymentState.SUBMITED.getId(), (int) paid.getStatus());
        assertEquals(before.subtract(new BigDecimal(amount)), new BigDecimal(balance(PAYER)));
        // Runs the clearing on the front, so the next query finds the payment finished.
        front.settle();
        assertEquals(PaymentState.SUCCESS.getId(), (int) queryOversea(batch).get(0).getStatus());
    }

    private static void taken(String batch) throws InterruptedException {
        // Polls the stored batch until all its payments are at least SUBMITED.
        List<PaymentInfo> taken = await(() -> stored(batch), l -> l.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId()));
        // Checks again so that a failure reports the first payment's status message.
        assertTrue(taken.get(0).getStatusMsg(), taken.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    private static List<PaymentInfo> stored(String batch) {
        // Sorted by detail ID as text. With at most three details per batch here, that matches
        // payee order, which synced() and the index-based asserts rely on.
        return PaymentInfoService.getInstance().selectByBatchSeqID(batch).stream().sorted(Comparator.comparing(PaymentInfo::getDetailSeqID))
                .collect(Collectors.toList());
    }

    /** Queries the batch; its payments in detail order once the query is through. */
    private static List<PaymentInfo> query(String batch) throws InterruptedException {
        // A snapshot of sync times taken before the query, against which synced() detects the
        // query's write-back.
        List<PaymentInfo> before = stored(batch);
        // The query is sent on the account of the batch's first payment.
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", before.get(0).getAccNo(), "{\"batchSeqId\":\"" + batch + "\"}"),
                EBContext.getContext());
        return synced(batch, before);
    }

    private static List<PaymentInfo> queryOversea(String batch) throws InterruptedException {
        List<PaymentInfo> before = stored(batch);
        new QueryOverseaPayMethod().executeClientRequest(request(QueryOverseaPayRequest.class, "queryOverseaPay", before.get(0).getAccNo(),
                "{\"batchSeqId\":\"" + batch + "\"}"), EBContext.getContext());
        return synced(batch, before);
    }

    /** The batch's payments once each that was not yet done or failed was synchronised with the bank after the one before. */
    private static List<PaymentInfo> synced(String batch, List<PaymentInfo> before) throws InterruptedException {
        Supplier<List<PaymentInfo>> payments = () -> stored(batch);
        // Relies on stored() returning the same payments in the same order as the snapshot.
        return await(payments, l -> IntStream.range(0, l.size()).allMatch(i -> before.get(i).getStatus() >= PaymentState.SUCCESS.getId()
                || l.get(i).getLastSyncTime() != null && (before.get(i).getLastSyncTime() == null || l.get(i).getLastSyncTime().isAfter(before.get(i).getLastSyncTime()))));
    }

    /** An amount no account covers, another each time (the same payment twice a day is refused as a duplicate). */
    private static String tooMuch() {
        // Pre-increment, so the first call gives 900001.00, the next 900002.00, and so on for the
        // whole class.
        return (900000 + ++refusals) + ".00";
    }

    private static String statuses(List<PaymentInfo> payments) {
        // Joined with single spaces, matching the expected strings the tests build from
        // PaymentState IDs.
        return payments.stream().map(p -> String.valueOf(p.getStatus())).collect(Collectors.joining(" "));
    }
}
