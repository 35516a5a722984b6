/*
 * Integration tests that start the UobsgFront SFTP server, give the host the PGP key material the
 * front made for the run, and check balance, detail and payment handling. start() sets a query
 * time limit, then runs the oversea file schedule job once, so statements are loaded before any
 * test reads them. Payments follow the same order throughout: submit, wait until taken, run
 * fetchFiles() so acknowledgements and reports are read, then query. setting() writes per-object
 * properties; tests that change one restore it in a finally block. The front and host are shared
 * by all tests.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.day;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import bankfront.UobsgFront;
import host.Host;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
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
import kd.ebg.aqap.common.model.repository.ModelRowMapper;
import kd.ebg.aqap.proxy.oversea.schedule.OverseaFileScheduleJob;
import kd.ebg.egf.common.context.EBContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 大华银行（新加坡） (UOBSG_DC, part 025) from the start against the stand-in SFTP server of the bank, the files PGP-sealed
 * with keys made for the run and handed to the host: the shipped data files. Statements and acknowledgements reach the
 * program only through the oversea file schedule job, run here as the platform's scheduler would. 6901000101 is only
 * queried; 6901000102 pays (each test by its own amounts); 6901900101 is a payee the bank holds.
 */
public class UobsgJobsTest {

    private static final String QUERIED = "6901000101";
    private static final String PAYER = "6901000102";
    private static final String HELD_PAYEE = "6901900101";

    private static UobsgFront front;

    @BeforeClass
    public static void start() throws Exception {
        front = UobsgFront.start(frontData("stubs/src/main/resources/bankfront/uobsg.json"), 0);
        // Key material keyed by the host config names filled in below.
        Map<String, String> keys = front.hostKeys();
        // Besides the port 18110, three config entries shipped empty get the run's bank public
        // key, customer private key and the cipher for that private key.
        startHost("src/main/resources/host-data.json", "\"18110\"", "\"" + front.port() + "\"",
                "\"uobsg-bank-public.asc\", \"bank_config_value_tag\": \"\"", "\"uobsg-bank-public.asc\", \"bank_config_value_tag\": \"" + keys.get("bank_pgp_public_key") + "\"",
                "\"uobsg-customer-secret.asc\", \"bank_config_value_tag\": \"\"", "\"uobsg-customer-secret.asc\", \"bank_config_value_tag\": \"" + keys.get("custom_pgp_private_key") + "\"",
                "\"custom_pgp_private_key_ciper\", \"bank_config_value\": \"\"", "\"custom_pgp_private_key_ciper\", \"bank_config_value\": \"" + keys.get("custom_pgp_private_key_ciper") + "\"");
        // Set once before every test, so it governs all later payment queries.
        setting("common_business", "QUERY_PAY_TIME_LIMIT", "0");
        // Loads the statement files the front already holds, which the balance and history tests
        // read.
        fetchFiles();
    }

    @AfterClass
    public static void stop() throws Exception {
        Host.stop();
        front.stop();
    }

    @Test
    public void balanceIsTheLastStatementsClosingAvailableAndOpeningBalances() throws Exception {
        assertListed("UOBSG_DC");
        BatchBalanceRequest request = request(BatchBalanceRequest.class, "balance", QUERIED, "{}");
        Balance balance = new BalanceMethod().executeClientRequest(request, EBContext.getContext()).getBody().getBalances().get(0);
        // The error text is the failure message. 499200.00 is the closing balance of the history
        // below: 500400.00 after the 3000.00 credit, less the 1200.00 debit.
        assertEquals(balance.getError(), "499200.00 497200.00 500400.00",
                balance.getCurrentBalance() + " " + balance.getAvailableBalance() + " " + balance.getLastDayAvailableBalance());
    }

    @Test
    public void detailOfTodayComesFromTheIntradayReport() {
        assertEquals("0.00/800.00 ORCHARD RETAIL PTE LTD", details(QUERIED, "detail", 0, 0));
    }

    @Test
    public void historyDetailComesFromTheDailyStatementsWithTheBalanceAfterEachAndTheOtherSide() {
        // Two days ago through one day ago; each record reads debit/credit, balance after it, then
        // the other side's name, account and bank.
        assertEquals("0.00/3000.00 500400.00 MERLION FOODS PTE LTD 0123456789 DBS BANK LTD, "
                + "1200.00/0.00 499200.00 SENTOSA SUPPLIES PTE LTD 2233445566 OCBC BANK", statement(QUERIED, 2, 1));
        // No statement covers five to three days ago, so the result is empty.
        assertEquals("", statement(QUERIED, 5, 3));
        // Every stored oversea detail row of the account carries the same pay bank name.
        List<String> banks = QueryServiceHelper.query("aqap_oversea_detail", "pay_bank_name", QFilter.of("number=?", QUERIED).toArray())
                .stream().map(r -> r.getString("pay_bank_name")).distinct().collect(Collectors.toList());
        assertEquals("[UOBSG]", banks.toString());
    }

    @Test
    public void fastPayIsTakenByTheAcknowledgementAndDoneByTheIntradayReport() throws Exception {
        String batch = pay("FAST", HELD_PAYEE, "LION CITY TRADING PTE LTD", "UNITED OVERSEAS BANK LTD", "250.00");
        // Before any file is fetched the payment can only be SUBMITED.
        PaymentInfo submitted = stored(batch).get(0);
        assertEquals(submitted.getStatusMsg(), PaymentState.SUBMITED.getId(), (int) submitted.getStatus());
        assertEquals(kd.ebg.aqap.banks.uobsg.dc.services.payment.fast.PayImpl.class.getName(), submitted.getImplClassName());
        // The acknowledgement and intraday report reach the program only through this job.
        fetchFiles();
        PaymentInfo done = query(batch);
        assertEquals(done.getBankMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        // The payer's own detail for today shows the 250.00 debit from the intraday report.
        assertTrue(details(PAYER, "detail", 0, 0), details(PAYER, "detail", 0, 0).contains("250.00/0.00 LION CITY TRADING PTE LTD"));
    }

    @Test
    public void ttPayAbroadIsDoneTheSameWay() throws Exception {
        String batch = "U" + Sequence.gen16Sequence();
        OverseaPayRequest request = request(OverseaPayRequest.class, "overseaPay", PAYER, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"420.00\","
                + "\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"012345678901\",\"incomeAccName\":\"HK TRADING LTD\","
                + "\"incomeBankName\":\"HSBC HONG KONG\",\"incomeSwiftCode\":\"HSBCHKHH\",\"incomeCountry\":\"HK\",\"amount\":\"420.00\",\"actualAmount\":\"420.00\","
                + "\"payCurrency\":\"CNY\",\"exchangeRate\":\"1\",\"payerFeeType\":\"01\",\"paymentMethod\":\"TRF\",\"serviceLevel\":\"URGP\","
                + "\"incomeType\":\"company\",\"explanation\":\"GOODS\",\"useCode\":\"-1\",\"useCN\":\"TT\"}]}");
        request.getHeader().setSubBizType("overseaPay");
        new OverseaPayMethod().executeClientRequest(request, EBContext.getContext());
        taken(batch);
        fetchFiles();
        // Unlike query(), the stored payment is read right after this call without awaiting a
        // change.
        new QueryOverseaPayMethod().executeClientRequest(request(QueryOverseaPayRequest.class, "queryOverseaPay", PAYER, "{\"batchSeqId\":\"" + batch + "\"}"),
                EBContext.getContext());
        PaymentInfo done = stored(batch).get(0);
        assertEquals(kd.ebg.aqap.banks.uobsg.dc.services.payment.tt.PayImpl.class.getName(), done.getImplClassName());
        assertEquals(done.getBankMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
    }

    @Test
    public void paymentTheAccountDoesNotCoverIsRefusedByTheAcknowledgements() throws Exception {
        // 900000.00 is more than the payer holds, so the bank's acknowledgement rejects it.
        String batch = pay("FAST", "0123456789", "MERLION FOODS PTE LTD", "DBS BANK LTD", "900000.00");
        fetchFiles();
        PaymentInfo refused = query(batch);
        assertEquals(PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertEquals("RJCT", refused.getBankStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("INSUFFICIENT FUNDS"));
    }

    @Test
    public void fileFromAnAccountOfAnotherBankIsRefusedWhole() throws Exception {
        // With a BIC code other than the one restored in finally, the bank refuses the whole file.
        setting(PAYER, "UOBSG_DC_BICCODE", "DBSSSGSG");
        try {
            String batch = pay("FAST", HELD_PAYEE, "LION CITY TRADING PTE LTD", "UNITED OVERSEAS BANK LTD", "31.00");
            fetchFiles();
            PaymentInfo refused = query(batch);
            assertEquals(PaymentState.FAIL.getId(), (int) refused.getStatus());
            assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("INITIATING PARTY IS NOT A CUSTOMER"));
        } finally {
            setting(PAYER, "UOBSG_DC_BICCODE", "UOVBSGSG");
        }
    }

    @Test
    public void submittedPaymentTheBankDoesNotAnswerBecomesUnknownAfterTheTimeout() throws Exception {
        // With a timeout of 2, the payment set 1 hour back stays SUBMITED and the one set 3 hours
        // back becomes UNKNOWN.
        setting("UOBSG_DC", "UOBSG_DC_PAY_STATE_TIMEOUT", "2");
        try {
            String recent = pay("FAST", HELD_PAYEE, "LION CITY TRADING PTE LTD", "UNITED OVERSEAS BANK LTD", "12.00");
            String older = pay("FAST", HELD_PAYEE, "LION CITY TRADING PTE LTD", "UNITED OVERSEAS BANK LTD", "13.00");
            // No fetchFiles() runs here, so the bank never answers either payment.
            submittedAgo(recent, 1);
            submittedAgo(older, 3);
            assertEquals(PaymentState.SUBMITED.getId(), (int) query(recent).getStatus());
            assertEquals(PaymentState.UNKNOWN.getId(), (int) query(older).getStatus());
        } finally {
            // Writing an empty value puts the timeout back for the other tests.
            setting("UOBSG_DC", "UOBSG_DC_PAY_STATE_TIMEOUT", "");
        }
    }

    /** Runs the oversea file schedule job as the platform's scheduler does. */
    private static void fetchFiles() {
        // A new empty parameter map is passed, with the current request context.
        new OverseaFileScheduleJob().execute(RequestContext.get(), new HashMap<>());
    }

    /** The history detail as "debit/credit balance name account bank", in order. */
    private static String statement(String accNo, int fromDaysAgo, int toDaysAgo) {
        // day(n) gives the date n days ago; the operation name hisDetail makes DetailMethod read
        // history instead of today.
        DetailRequest request = request(DetailRequest.class, "detail", accNo, "{\"startDate\":\"" + day(fromDaysAgo) + "\",\"endDate\":\"" + day(toDaysAgo) + "\"}");
        request.getHeader().setOperationName("hisDetail");
        return new DetailMethod().executeClientRequest(request, EBContext.getContext()).getBody().getDetails().stream()
                .map(d -> d.getDebitAmount() + "/" + d.getCreditAmount() + " " + d.getBalance() + " " + d.getOppAccName() + " " + d.getOppAccNo() + " "
                        + d.getOppBankName()).collect(Collectors.joining(", "));
    }

    /** Pays one payment (FAST or TT) from the payer; its batch once the file is with the bank. */
    private static String pay(String use, String accNo, String name, String bank, String amount) throws Exception {
        String batch = "U" + Sequence.gen16Sequence();
        PayRequest request = request(PayRequest.class, "pay", PAYER, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + amount + "\",\"totalCount\":1,"
                + "\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"" + accNo + "\",\"incomeAccName\":\"" + name + "\",\"incomeBankName\":\""
                + bank + "\",\"incomeCountry\":\"SG\",\"amount\":\"" + amount + "\",\"incomeType\":\"company\",\"explanation\":\"INVOICE\",\"useCode\":\"-1\","
                + "\"useCN\":\"" + use + "\"}]}");
        request.getHeader().setSubBizType("pay");
        new PayMethod().executeClientRequest(request, EBContext.getContext());
        // Returns only after every row of the batch has reached SUBMITED.
        taken(batch);
        return batch;
    }

    private static void taken(String batch) throws InterruptedException {
        // The assertTrue repeats the condition, so a batch never taken fails here and shows the
        // first row's status message.
        List<PaymentInfo> taken = await(() -> stored(batch), l -> l.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId()));
        assertTrue(taken.get(0).getStatusMsg(), taken.stream().allMatch(p -> p.getStatus() >= PaymentState.SUBMITED.getId()));
    }

    private static List<PaymentInfo> stored(String batch) {
        // Rows are sorted by detail sequence id so get(0) is always the -1 detail.
        return PaymentInfoService.getInstance().selectByBatchSeqID(batch).stream().sorted(Comparator.comparing(PaymentInfo::getDetailSeqID))
                .collect(Collectors.toList());
    }

    /** Queries the batch; its payment once the query is through. */
    private static PaymentInfo query(String batch) throws InterruptedException {
        // A snapshot taken before querying, so a later sync time can be recognised.
        PaymentInfo before = stored(batch).get(0);
        new QueryPayMethod().executeClientRequest(request(QueryPayRequest.class, "queryPay", PAYER, "{\"batchSeqId\":\"" + batch + "\"}"), EBContext.getContext());
        // Waiting ends on SUCCESS or above, or on a sync time newer than the snapshot. The second
        // case lets a query that leaves the payment SUBMITED return, as for the recent payment in
        // the timeout test.
        return await(() -> stored(batch).get(0), p -> p.getStatus() >= PaymentState.SUCCESS.getId()
                || p.getLastSyncTime() != null && (before.getLastSyncTime() == null || p.getLastSyncTime().isAfter(before.getLastSyncTime())));
    }

    /** The batch's payment as if it had been submitted hours ago. */
    private static void submittedAgo(String batch, int hours) {
        // Only id and submit_success_time are loaded, which is all the save below changes.
        DynamicObject row = BusinessDataServiceHelper.loadSingle("aqap_bd_paymentinfo", "id,submit_success_time", QFilter.of("batch_seq_id=?", batch).toArray());
        // Moves the submit time back by the given number of hours from now.
        row.set("submit_success_time", ModelRowMapper.toDate(LocalDateTime.now().minusHours(hours)));
        ORM.save(row);
    }

    private static void setting(String objectId, String key, String value) {
        // The old row for this object and key is deleted first, so only one value remains.
        ORM.delete("aqap_object_properties", QFilter.of("object_id=? and attr_key=?", objectId, key).toArray());
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("aqap_object_properties");
        // T0001 is the custom id the host data and payments use.
        row.set("custom_id", "T0001");
        row.set("object_name", "BANK_BUSINESS");
        row.set("object_id", objectId);
        row.set("attr_key", key);
        row.set("attr_value", value);
        ORM.save(row);
    }
}
