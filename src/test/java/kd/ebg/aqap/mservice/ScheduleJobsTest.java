/*
 * Calls each schedule task the way the platform's scheduler does, through "POST /schedule/<task>"
 * on the host, and checks its effect on stored rows. Fronts start once per class; the host starts
 * before every test on a fresh store, and the SMS record is cleared. Each test stores rows through
 * the same conversion and packing steps the business methods use, then moves a row's node or
 * insert/update time to put it inside or outside a job's window. It runs the task, waits with
 * await for rows that should change, and sleeps briefly before asserting that the others did not.
 * Tests that need a bank login load the shipped CMB_OPA rows with cmbLogin.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import bankfront.CmbFront;
import bankfront.NorincoFront;
import host.Host;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.business.currentandfixed.util.CurAndFixedConvert;
import kd.ebg.aqap.business.financing.util.FinancingConvert;
import kd.ebg.aqap.business.payment.utils.PaymentConvert;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.curandfixed.CurrentAndFixedRequest;
import kd.ebg.aqap.common.entity.biz.financing.buy.BuyFinancingRequest;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.CurAndFixedService;
import kd.ebg.aqap.common.framework.services.FinancingService;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.aqap.common.model.financing.FinancingInfo;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The schedule jobs as the platform's scheduler runs them: "POST /schedule/<task>" on the host, against the store and the
 * NORINCO and CMB stand-in fronts. Each test gives the job rows it picks up and rows it leaves, and checks both afterwards.
 */
public class ScheduleJobsTest {

    /**
     * Account used for payments; it must exist in the test host data and at the NorincoFront.
     */
    private static final String ACC = "6206000101";
    /**
     * Account whose rows cmbLogin loads; deposits and financing orders use it.
     */
    private static final String CMB_ACC = "9101000101";
    /**
     * Backs the payment and detail tasks through the NORINCO host data.
     */
    private static NorincoFront front;
    /**
     * Backs the deposit and financing tasks once cmbLogin has loaded the login rows that point at
     * it.
     */
    private static CmbFront cmb;

    @BeforeClass
    public static void startFronts() throws Exception {
        // Port 0 lets each front choose its port; both start before any host.
        front = NorincoFront.start("src/test/resources/norinco/front-data.json", 0);
        cmb = CmbFront.start("stubs/src/main/resources/bankfront/cmb.json", 0);
    }

    @AfterClass
    public static void stop() {
        // The last host started by startHostOnAFreshStore is stopped here, not after each test.
        Host.stop();
        front.stop();
        cmb.stop();
    }

    /** A fresh store for each test: the NORINCO host data with the bank login pointing at the front. */
    @Before
    public void startHostOnAFreshStore() throws Exception {
        // Restarting the host for each test gives every test an empty store apart from the host
        // data, so rows left by one test do not reach another's job.
        startHost("src/test/resources/norinco/host-data.json", "${frontPort}", String.valueOf(front.port()));
        // Drops the messages earlier tests sent, so KDSMSSender.sent() holds only this test's
        // messages.
        KDSMSSender.clear();
    }

    @Test
    public void theHostListsTheShippedTasksAndAnswersNotFoundForAnotherName() throws Exception {
        // A GET on /schedule lists the registered tasks under "data", keyed by name.
        HttpURLConnection list = (HttpURLConnection) new URL("http://127.0.0.1:" + GatewayTest.port + "/schedule").openConnection();
        try (InputStream in = list.getInputStream()) {
            JSONObject tasks = JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8)).getJSONObject("data");
            // Twelve tasks are expected; adding or removing a task changes this count.
            assertEquals(12, tasks.size());
            assertEquals(60, tasks.getJSONObject("PayScheduleJob").getIntValue("period"));
        }
        HttpURLConnection unknown = (HttpURLConnection) new URL("http://127.0.0.1:" + GatewayTest.port + "/schedule/NoSuchJob").openConnection();
        // Only an unknown name under POST is checked here; it must answer 404, not a success body.
        unknown.setRequestMethod("POST");
        assertEquals(404, unknown.getResponseCode());
    }

    @Test
    public void payScheduleJobSubmitsThisNodesRecentPackagedPaymentsThenClaimsOtherNodesStaleOnes() throws Exception {
        // Registers dead-node as a valid instance, so the job has a node it can treat as another
        // node's.
        ORM.load("aqap_instance_reg", Collections.singletonList(row("node_info", "dead-node", "is_valid", "1")));
        PaymentInfo stuck = packaged("11.00");
        // Marks this row as already SUBMITTING on dead-node; the job must turn it UNKNOWN rather
        // than send it again.
        stuck.setStatus(PaymentState.SUBMITTING.getId());
        stuck.setEbgID("dead-node");
        // Keeps the default node and fresh times that packaged() gives it, so it is left out of
        // the save below.
        PaymentInfo mine = packaged("12.00");
        PaymentInfo old = packaged("13.00");
        // Updated nine hours ago, outside the job's window; it stays PACKAGED through both runs.
        old.setUpdateTime(LocalDateTime.now().minusHours(9));
        PaymentInfo other = packaged("14.00");
        PaymentInfo otherRecent = packaged("15.00");
        PaymentInfo otherOld = packaged("16.00");
        other.setEbgID("node-b");
        otherRecent.setEbgID("node-b");
        otherOld.setEbgID("node-b");
        // Inserted and updated an hour ago on node-b: not taken on the first run, taken over on
        // the second.
        other.setInsertTime(LocalDateTime.now().minusHours(1));
        other.setUpdateTime(LocalDateTime.now().minusHours(1));
        // Inserted ten minutes ago but updated nine hours ago; it stays on node-b throughout.
        otherRecent.setInsertTime(LocalDateTime.now().minusMinutes(10));
        otherRecent.setUpdateTime(LocalDateTime.now().minusHours(9));
        // Inserted and updated nine hours ago on node-b; neither run takes it.
        otherOld.setInsertTime(LocalDateTime.now().minusHours(9));
        otherOld.setUpdateTime(LocalDateTime.now().minusHours(9));
        // Saving writes the changed nodes, statuses and times over the rows that packaged() had
        // already inserted.
        PaymentInfoService.getInstance().save(Arrays.asList(stuck, old, other, otherRecent, otherOld));

        run("PayScheduleJob");
        // The stuck row's change shows without waiting, after run returns.
        assertEquals(PaymentState.UNKNOWN.getId(), status(stuck));
        assertEquals(PaymentState.SUBMITED.getId(), awaitStatus(mine, PaymentState.SUBMITED));
        // Submission runs after the task answers, so the wait gives a wrongly picked row time to
        // change before the negative checks.
        Thread.sleep(500);
        assertEquals(PaymentState.PACKAGED.getId(), status(old));
        assertEquals(PaymentState.PACKAGED.getId(), status(other));

        // The first run leaves node-b's hour-old row alone; this second run claims it.
        run("PayScheduleJob");
        assertEquals(PaymentState.SUBMITED.getId(), awaitStatus(other, PaymentState.SUBMITED));
        // Claiming a row writes this node's id into ebgID; the rows still on node-b keep theirs.
        assertEquals(node(), stored(other).getEbgID());
        Thread.sleep(500);
        assertEquals(PaymentState.PACKAGED.getId(), status(old));
        assertEquals(PaymentState.PACKAGED.getId(), status(otherRecent));
        assertEquals(PaymentState.PACKAGED.getId(), status(otherOld));
        assertEquals("node-b", stored(otherOld).getEbgID());
    }

    @Test
    public void queryPayScheduleJobQueriesThisNodesPaymentsFirstThenClaimsOtherNodesOnes() throws Exception {
        PaymentInfo mine = packaged("21.00");
        PaymentInfo recent = packaged("22.00");
        PaymentInfo other = packaged("23.00");
        // Puts all three rows in SUBMITED by the normal path, so the query job finds real bank
        // submissions to ask about.
        run("PayScheduleJob");
        for (PaymentInfo p : Arrays.asList(mine, recent, other)) {
            // Shows the row's bank message if a submission fails.
            assertEquals(stored(p).getBankMsg(), PaymentState.SUBMITED.getId(), awaitStatus(p, PaymentState.SUBMITED));
        }
        PaymentInfo m = stored(mine);
        // Updated six minutes ago, old enough for this node's query; recent keeps its fresh update
        // time and is not queried.
        m.setUpdateTime(LocalDateTime.now().minusMinutes(6));
        PaymentInfo o = stored(other);
        // Moves the row to node-b with a 25-minute-old update, so the first run leaves it and a
        // later run claims it.
        o.setEbgID("node-b");
        o.setUpdateTime(LocalDateTime.now().minusMinutes(25));
        PaymentInfoService.getInstance().save(Arrays.asList(m, o));

        run("QueryPayScheduleJob");
        // This node's due row is queried first and reaches SUCCESS.
        assertEquals(PaymentState.SUCCESS.getId(), awaitStatus(mine, PaymentState.SUCCESS));
        Thread.sleep(500);
        // Updated just now, so not queried.
        assertEquals(PaymentState.SUBMITED.getId(), status(recent));
        assertEquals(PaymentState.SUBMITED.getId(), status(other));
        assertEquals("node-b", stored(other).getEbgID());

        // The second run claims the other node's row, queries it, and records this node as its
        // owner.
        run("QueryPayScheduleJob");
        assertEquals(PaymentState.SUCCESS.getId(), awaitStatus(other, PaymentState.SUCCESS));
        assertEquals(node(), stored(other).getEbgID());
        assertEquals(PaymentState.SUBMITED.getId(), status(recent));
    }

    @Test
    public void curAndFixedScheduleJobSubmitsPackagedDepositsOfTheLastEightHours() throws Exception {
        cmbLogin();
        // Balances before the run, so the check can use the change alone.
        BigDecimal before = new BigDecimal(balance(CMB_ACC));
        BigDecimal before2 = new BigDecimal(balance("9101000102"));
        CurAndFixedInfo recent = packagedDeposit(CMB_ACC, "招商演示集团", "12345.00");
        CurAndFixedInfo recent2 = packagedDeposit("9101000102", "招商演示公司一部", "23450.00");
        // The default 20000.00 deposit on CMB_ACC, backdated nine hours; only its insert time
        // differs from the two recent ones.
        CurAndFixedInfo old = packagedDeposit();
        old.setInsertTime(LocalDateTime.now().minusHours(9));
        // Saves the backdated insert time over the row packagedDeposit already stored.
        CurAndFixedService.getInstance().save(old);

        run("CurAndFixedScheduleJob");
        assertEquals(CurAndFixedState.SUBMITED.getId(), awaitStatus(recent, CurAndFixedState.SUBMITED));
        assertEquals(CurAndFixedState.SUBMITED.getId(), awaitStatus(recent2, CurAndFixedState.SUBMITED));
        Thread.sleep(500);
        // Left PACKAGED, so its 20000.00 never reaches the bank and the CMB_ACC change below is
        // exactly 12345.00.
        assertEquals(CurAndFixedState.PACKAGED.getId(), (int) stored(old).getStatus());
        // each deposit reached the bank once, from its own account
        assertEquals(before.subtract(new BigDecimal("12345.00")), new BigDecimal(balance(CMB_ACC)));
        assertEquals(before2.subtract(new BigDecimal("23450.00")), new BigDecimal(balance("9101000102")));
    }

    @Test
    public void queryCurAndFixedScheduleJobQueriesSubmittedDepositsNotUpdatedForFiveMinutes() throws Exception {
        cmbLogin();
        CurAndFixedInfo due = packagedDeposit();
        CurAndFixedInfo recent = packagedDeposit();
        // Both deposits are submitted first so the query job has submitted rows to pick from.
        run("CurAndFixedScheduleJob");
        awaitStatus(due, CurAndFixedState.SUBMITED);
        awaitStatus(recent, CurAndFixedState.SUBMITED);
        Thread.sleep(500); // the bank's answer lands a moment after the status moved on
        CurAndFixedInfo d = stored(due);
        // Six minutes without update puts this deposit past the five-minute mark; recent stays
        // inside it.
        d.setUpdateTime(LocalDateTime.now().minusMinutes(6));
        CurAndFixedService.getInstance().save(d);

        run("QueryCurAndFixedScheduleJob");
        assertEquals(CurAndFixedState.SUCCESS.getId(), awaitStatus(due, CurAndFixedState.SUCCESS));
        // Checked without waiting: the due deposit reaching SUCCESS already shows the run has
        // finished its work.
        assertEquals(CurAndFixedState.SUBMITED.getId(), (int) stored(recent).getStatus());
    }

    @Test
    public void financingScheduleJobSubmitsPackagedOrdersOlderThanEightHoursThenClaimsOtherNodesOnes() throws Exception {
        cmbLogin();
        // The arguments are node, minutes since insert and minutes since update: nine hours on
        // this node and ten hours on node-b, both older than eight hours.
        FinancingInfo old = packagedBuy(node(), 9 * 60, 9 * 60);
        FinancingInfo old2 = packagedBuy("node-b", 10 * 60, 10 * 60);
        // Three orders an hour old, two of them on node-b; otherRecent was updated only ten
        // minutes ago.
        FinancingInfo mine = packagedBuy(node(), 60, 60);
        FinancingInfo other = packagedBuy("node-b", 60, 60);
        FinancingInfo otherRecent = packagedBuy("node-b", 60, 10);

        run("FinancingScheduleJob");
        // the code selects rows inserted before now - 8 h (selectByCreateTimeBeforeAndStatus), whatever their node
        // each order on its own: the bank takes one purchase a request
        assertEquals(FinancingState.SUBMITED.getId(), awaitStatus(old, FinancingState.SUBMITED));
        assertEquals(FinancingState.SUBMITED.getId(), awaitStatus(old2, FinancingState.SUBMITED));
        Thread.sleep(500);
        // After the first run all three still carry the same stored status, whose literal the
        // assertion checks.
        assertEquals("7 7 7", statuses(mine, other, otherRecent));

        run("FinancingScheduleJob");
        assertEquals(FinancingState.SUBMITED.getId(), awaitStatus(other, FinancingState.SUBMITED));
        // The claimed order's ebSeqId becomes this node's id; ebSeqId stands for the owning node
        // here.
        assertEquals(node(), stored(other).getEbSeqId());
        Thread.sleep(500);
        // This node's hour-old order is still not submitted after the second run, and otherRecent
        // stays with node-b.
        assertEquals("7 7", statuses(mine, otherRecent));
        assertEquals("node-b", stored(otherRecent).getEbSeqId());
    }

    @Test
    public void queryFinancingScheduleJobQueriesThisNodesOrdersFirstThenClaimsOtherNodesOnes() throws Exception {
        cmbLogin();
        // Both orders start nine hours old on this node, so the first FinancingScheduleJob run
        // submits both.
        FinancingInfo mine = packagedBuy(node(), 9 * 60, 9 * 60);
        FinancingInfo other = packagedBuy(node(), 9 * 60, 9 * 60);
        run("FinancingScheduleJob");
        awaitStatus(mine, FinancingState.SUBMITED);
        awaitStatus(other, FinancingState.SUBMITED);
        FinancingInfo m = stored(mine);
        m.setUpdateTime(LocalDateTime.now().minusMinutes(10));
        FinancingInfo o = stored(other);
        o.setEbSeqId("node-b");
        // Both updated ten minutes ago: enough for this node's own order, not for claiming
        // node-b's.
        o.setUpdateTime(LocalDateTime.now().minusMinutes(10));
        FinancingService.getInstance().save(Arrays.asList(m, o));

        run("QueryFinancingScheduleJob");
        assertEquals(FinancingState.SUCCESS.getId(), awaitStatus(mine, FinancingState.SUCCESS));
        Thread.sleep(500);
        // After the first query run the other node's order is still SUBMITED.
        assertEquals(FinancingState.SUBMITED.getId(), (int) stored(other).getStatus());

        o = stored(other);
        // Ageing its update to 25 minutes makes node-b's order claimable on the next run.
        o.setUpdateTime(LocalDateTime.now().minusMinutes(25));
        FinancingService.getInstance().save(Collections.singletonList(o));
        run("QueryFinancingScheduleJob");
        assertEquals(FinancingState.SUCCESS.getId(), awaitStatus(other, FinancingState.SUCCESS));
        // The query that claimed it also moved its ebSeqId to this node.
        assertEquals(node(), stored(other).getEbSeqId());
    }

    @Test
    public void secondDetailScheduleJobStoresTheLastDaysDetailsOfEveryAccountWhenSwitchedOn() throws Exception {
        // The switch setting is not stored yet, so the run stores nothing; the sleep gives it time
        // to do so if it were wrong.
        run("SecondDetailScheduleJob");
        Thread.sleep(500);
        assertEquals("", secondDetails());

        setting("second_detail_switch", "on");
        // Three days is the length of the window whose bounds the comment below gives.
        setting("second_detail_days", "3");
        run("SecondDetailScheduleJob");
        // today-3 .. yesterday: today's transactions are left
        assertEquals("6206000101 0.00/30000.00 客户甲, 6206000101 1200.00/0.00 供应商乙", await(ScheduleJobsTest::secondDetails, d -> !d.isEmpty()));
    }

    @Test
    public void secondDetailHandScheduleJobStoresTheDetailsOfTheConfiguredDays() throws Exception {
        setting("second_detail_switch", "on");
        // Start and end are three and two days back; only the 30000.00 credit falls in that range,
        // while yesterday's 1200.00 debit is left out.
        setting("second_detail_hand_start_date", LocalDate.now().minusDays(3).toString());
        setting("second_detail_hand_end_date", LocalDate.now().minusDays(2).toString());
        run("SecondDetailHandScheduleJob");
        assertEquals("6206000101 0.00/30000.00 客户甲", await(ScheduleJobsTest::secondDetails, d -> !d.isEmpty()));
    }

    @Test
    public void detailCompletionCheckAndCompensationScheduleJobFetchesMissingAndIncompleteDays() throws Exception {
        // Arguments are account, days ago and is_completed: 6206000101 has a completed record two
        // days back and an incomplete one yesterday.
        syncRecord("6206000101", 2, "1");
        syncRecord("6206000101", 1, "0");
        // 6206000103 is complete on both days; 6206000102 has no records at all.
        syncRecord("6206000103", 2, "1");
        syncRecord("6206000103", 1, "1");

        run("DetailCompletionCheckAndCompensationScheduleJob");
        // the window is today-2 .. yesterday: 6206000101 lacks yesterday, 6206000102 both days, 6206000103 nothing
        assertEquals("6206000101 1200.00/0.00 供应商乙", await(() -> details("aqap_detail_info"), d -> !d.isEmpty()));
        // Waits until the records created for 6206000102 appear; each token reads
        // daysAgo:is_completed, so "1:2" is yesterday with value "2".
        assertEquals("6206000101 2:1 1:2, 6206000102 2:2 1:2, 6206000103 2:1 1:1",
                await(ScheduleJobsTest::syncRecords, r -> r.contains("6206000102 2:2 1:2")));
        // Two records, each with compensation_count 0, show that complete days are not
        // compensated.
        assertEquals("0 0", syncRecordField("6206000103", "compensation_count"));
    }

    @Test
    public void detailCompletionCheckAndSendMsgScheduleJobRecordsMissingDaysAndTextsThePhone() throws Exception {
        // The phone number that warning texts go to, stored under its own object id.
        ORM.load("aqap_object_properties", Collections.singletonList(row("object_id", "detail_early_warning_setting",
                "object_name", "detail_early_warning_setting", "attr_key", "phone_number", "attr_value", "13800000001")));
        // 6206000101 is complete yesterday, 6206000102 incomplete, and 6206000103 has no record.
        syncRecord("6206000101", 1, "1");
        syncRecord("6206000102", 1, "0");

        run("DetailCompletionCheckAndSendMsgScheduleJob");
        // The job adds an incomplete yesterday record for 6206000103 and leaves the other two as
        // they were.
        assertEquals("6206000101 1:1, 6206000102 1:0, 6206000103 1:0", syncRecords());
        List<String[]> sent = KDSMSSender.sent();
        assertEquals(1, sent.size());
        assertEquals("13800000001", sent.get(0)[0]);
        // The single text names yesterday's date and counts two accounts: 6206000102 and
        // 6206000103.
        assertTrue(sent.get(0)[1], sent.get(0)[1].startsWith("交易日期" + LocalDate.now().minusDays(1) + "的2个银行账号*日期的交易明细下载不全"));
        // One alert row of biz type "5", sent to the configured phone, result true.
        assertEquals("5 13800000001 true", alerts());
    }

    @Test
    public void caCertAlertTaskTextsTheMobilesOfCertificatesExpiringWithinTheirAlertDays() throws Exception {
        // The arguments are file, tenant, alert flag, days to expiry, alert days and mobiles; only
        // a.cer is alerting, expires within its 30 days and belongs to T0001.
        cert("a.cer", "T0001", "true", 10, 30, "13800000002");
        // b.cer expires in 40 days, past its 30-day window; c.cer has alerts off; d.cer differs
        // from a.cer only in its tenant.
        cert("b.cer", "T0001", "true", 40, 30, "13800000003");
        cert("c.cer", "T0001", "false", 10, 30, "13800000004");
        cert("d.cer", "T0002", "true", 10, 30, "13800000005");

        run("CACertAlertTask");
        List<String[]> sent = KDSMSSender.sent();
        assertEquals(1, sent.size());
        assertEquals("13800000002", sent.get(0)[0]);
        // The expiry date in the text is today plus ten days, as stored by cert().
        assertEquals("CA证书“银行证书”a.cer即将过期，过期时间为" + LocalDate.now().plusDays(10) + "，请及时更换证书。", sent.get(0)[1]);
        // The third field of the sent record is the sender name the task passes.
        assertEquals("示例平台", sent.get(0)[2]);
        assertEquals("1 13800000002 true", alerts());
    }

    private static void run(String task) throws Exception {
        // Posts an empty JSON body; the task's outcome is read from the "success" flag of the
        // answer.
        JSONObject answer = GatewayTest.post("schedule/" + task, new JSONObject());
        assertTrue(answer.toJSONString(), answer.getBooleanValue("success"));
    }

    private static String node() {
        // The id this host runs under; rows owned by this node carry it.
        return SingleNodeIDGetter.getInstance().nodeID();
    }

    /** A payment packed as PayMethod packs it (converted, pretreated, packaged, stored) and not submitted: PACKAGED. */
    private static PaymentInfo packaged(String amount) {
        // An "S" prefix plus a generated 16-digit sequence gives each payment its own batch, so
        // stored() can find it again.
        String batch = "S" + Sequence.gen16Sequence();
        PayRequest request = request(PayRequest.class, "pay", ACC, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"9558800009\",\"incomeAccName\":"
                + "\"供应商丁\",\"incomeBankName\":\"招商银行\",\"amount\":\"" + amount + "\",\"incomeType\":\"company\",\"explanation\":"
                + "\"付款\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        // One detail row, so the conversion yields one PaymentInfo and infos.get(0) is that
        // payment.
        List<PaymentInfo> infos = PaymentConvert.convertPay(request);
        PaymentUtil.preTreatment(infos);
        // Packs the payments and recounts the pack's total before insertPay stores them, so they
        // are stored PACKAGED without being sent.
        PaymentUtil.recountTotalAmount(PaymentUtil.packagePay(infos));
        PaymentUtil.insertPay(infos);
        return infos.get(0);
    }

    private static PaymentInfo stored(PaymentInfo payment) {
        // The batch holds one payment, so the first row found is it.
        return PaymentInfoService.getInstance().selectByBatchSeqID(payment.getBatchSeqID()).get(0);
    }

    private static int status(PaymentInfo payment) {
        return stored(payment).getStatus();
    }

    /** The payment's status once it has reached the given one (or after ten seconds). */
    private static int awaitStatus(PaymentInfo payment, PaymentState atLeast) throws InterruptedException {
        // Compares ids with >=, so this relies on the state ids growing as the payment moves on; a
        // row that jumps past atLeast also ends the wait.
        return await(() -> status(payment), s -> s >= atLeast.getId());
    }

    /** A row of the store from name, value pairs. */
    private static Map<String, Object> row(Object... pairs) {
        // Pairs are read two at a time; keys must be Strings, and an odd count fails at pairs[i +
        // 1].
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    /** The shipped data's rows of 招商银行 (bank login CMB_OPA-1, its accounts and keys), the login pointing at the CMB front. */
    private static void cmbLogin() throws Exception {
        // Reads the shipped host data, not the test data, because only that file holds the CMB_OPA
        // login, accounts and keys.
        String shipped = new String(Files.readAllBytes(Paths.get("src/main/resources/host-data.json")), StandardCharsets.UTF_8);
        // The shipped port "18095" is replaced with the CMB front's port before parsing.
        JSON.parseObject(shipped.replace("\"18095\"", "\"" + cmb.port() + "\"")).forEach((entity, rows) -> {
            // Only array entries are entity tables; other top-level values are skipped.
            if (rows instanceof JSONArray) {
                // Keeps a row only when its JSON text contains CMB_OPA, so the rows of other bank
                // versions are not loaded.
                ORM.load(entity, ((JSONArray) rows).stream().filter(r -> r.toString().contains("CMB_OPA")).collect(Collectors.toList()));
            }
        });
    }

    /** A current-to-fixed deposit packed as CurrentAndFixedMethod packs it (converted, pretreated, packaged, stored), not submitted. */
    private static CurAndFixedInfo packagedDeposit() {
        // 20000.00 on CMB_ACC unless a test passes its own account and amount.
        return packagedDeposit(CMB_ACC, "招商演示集团", "20000.00");
    }

    private static CurAndFixedInfo packagedDeposit(String accNo, String accName, String amount) {
        // A "C" prefix keeps deposit batches apart from payment ("S") and financing ("F") batches.
        String batch = "C" + Sequence.gen16Sequence();
        CurrentAndFixedRequest request = request(CurrentAndFixedRequest.class, "currentAndFixed", accNo, "{\"batchSeqId\":\"" + batch
                + "\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"" + batch + "-1\",\"accNo\":\"" + accNo
                + "\",\"accName\":\"" + accName + "\",\"acntBank\":\"招商银行深圳分行\",\"currency\":\"CNY\",\"explanation\":\"存款\","
                + "\"amount\":\"" + amount + "\",\"depositTermValue\":\"3\"}]}");
        // Sets the sub type and bank version on the header before conversion and pre-treatment use
        // it.
        request.getHeader().setSubBizType("currentToFixed");
        request.getHeader().setBankVersion("CMB_OPA");
        List<CurAndFixedInfo> infos = CurAndFixedConvert.convert(request).getCafInfos();
        CAFUtil.preTreatment(infos, "CMB_OPA");
        CAFUtil.packageCaf(infos);
        // Stored as packaged and not submitted, the same state the deposit job looks for.
        CAFUtil.insertAll(infos);
        return infos.get(0);
    }

    private static CurAndFixedInfo stored(CurAndFixedInfo deposit) {
        return CurAndFixedService.getInstance().selectByBatchSeqID(deposit.getBatchSeqId()).get(0);
    }

    private static int awaitStatus(CurAndFixedInfo deposit, CurAndFixedState atLeast) throws InterruptedException {
        // The same ordered-id wait as for payments, on the deposit's stored status.
        return await(() -> stored(deposit).getStatus(), s -> s >= atLeast.getId());
    }

    /** A purchase of product 8801 packed as BuyFinancingMethod packs it (converted, stored), not submitted; then its node and times. */
    private static FinancingInfo packagedBuy(String node, long insertedMinutesAgo, long updatedMinutesAgo) {
        String batch = "F" + Sequence.gen16Sequence();
        // A 1000.00 purchase of product 8801 from CMB_ACC, converted to one FinancingInfo.
        List<FinancingInfo> infos = FinancingConvert.convert(request(BuyFinancingRequest.class, "buyFinancing", CMB_ACC, "{\"batchSeqId\":\""
                + batch + "\",\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"detailBizNo\":\"" + batch + "-1\",\"accNo\":\"" + CMB_ACC
                + "\",\"currency\":\"CNY\",\"productCode\":\"8801\",\"amount\":\"1000.00\"}]}")).getInfos();
        // Inserted first so the row exists, then changed and saved again with the chosen node and
        // times.
        FinancingService.getInstance().insertAll(infos);
        FinancingInfo info = infos.get(0);
        // ebSeqId is set to the owning node's id, so tests can place an order on this node or on
        // node-b.
        info.setEbSeqId(node);
        info.setInsertTime(LocalDateTime.now().minusMinutes(insertedMinutesAgo));
        info.setUpdateTime(LocalDateTime.now().minusMinutes(updatedMinutesAgo));
        // Saves the node and the backdated times over the row just inserted.
        FinancingService.getInstance().save(infos);
        return info;
    }

    private static FinancingInfo stored(FinancingInfo order) {
        return FinancingService.getInstance().selectByBatchSeqID(order.getBatchSeqId()).get(0);
    }

    private static int awaitStatus(FinancingInfo order, FinancingState atLeast) throws InterruptedException {
        // The same ordered-id wait as for payments, on the order's stored status.
        return await(() -> stored(order).getStatus(), s -> s >= atLeast.getId());
    }

    private static String statuses(FinancingInfo... orders) {
        // Stored statuses joined with spaces, in argument order.
        return Arrays.stream(orders).map(o -> String.valueOf(stored(o).getStatus())).collect(Collectors.joining(" "));
    }

    /** A common business setting (aqap_object_properties under common_business). */
    private static void setting(String key, String value) {
        // Stored for tenant T0001 under the common_business object, which is where the detail
        // jobs' switch and day settings are kept.
        ORM.load("aqap_object_properties", Collections.singletonList(row("custom_id", "T0001", "object_id", "common_business",
                "object_name", "COMMON_BUSINESS", "attr_key", key, "attr_value", value)));
    }

    private static void syncRecord(String accNo, int daysAgo, String completed) {
        // sync_date is midnight at the start of the day, daysAgo days back, in the system zone;
        // detail_count and compensation_count start at 0.
        ORM.load("aqap_detail_sync_record", Collections.singletonList(row("custom_id", "T0001", "acc_no", accNo, "currency", "CNY",
                "bank_name", "兵工财务有限责任公司", "sync_date", Date.from(LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toInstant()),
                "detail_count", 0, "enable", 1, "sync_count", 1, "compensation_count", 0, "is_completed", completed)));
    }

    private static void cert(String file, String tenant, String alert, int expiresInDays, int alertDays, String mobiles) {
        // Bank login NORINCO-1 and cert type 2; expire_time is midnight, expiresInDays ahead, in
        // the system zone.
        ORM.load("aqap_bd_cert", Collections.singletonList(row("custom_id", tenant, "bank_login_id", "NORINCO-1", "bank_config_name", "银行证书",
                "file_name", file, "cert_type", 2, "is_alert", alert, "alert_day", alertDays, "mobiles", mobiles,
                "expire_time", Date.from(LocalDate.now().plusDays(expiresInDays).atStartOfDay(ZoneId.systemDefault()).toInstant()))));
    }

    /** The field of the account's sync records, space-separated. */
    private static String syncRecordField(String accNo, String field) {
        // Ordered by id, so values come in insert order; two records give two values, such as "0
        // 0".
        return QueryServiceHelper.query("aqap_detail_sync_record", field, new QFilter[] {new QFilter("acc_no", "=", accNo)}, "id")
                .stream().map(r -> r.getString(field)).collect(Collectors.joining(" "));
    }

    /** Stored details as "accNo debit/credit opposite-name", sorted. */
    private static String details(String entity) {
        // Amounts are printed with their stored scale, so a credit of 30000 shows as "30000.00";
        // the sorted join makes the result independent of row order.
        return QueryServiceHelper.query(entity, "acc_no,debit_amount,credit_amount,opp_acc_name", new QFilter[0]).stream()
                .map(d -> d.getString("acc_no") + " " + d.getBigDecimal("debit_amount") + "/" + d.getBigDecimal("credit_amount") + " "
                        + d.getString("opp_acc_name")).sorted().collect(Collectors.joining(", "));
    }

    private static String secondDetails() {
        // The same format as details(), read from the second-detail table.
        return details("aqap_second_detail_info");
    }

    /** Sync records as "accNo daysAgo:isCompleted ..." per account, sorted. */
    private static String syncRecords() {
        // Rows are grouped per account in a TreeMap, so accounts come out in order; within an
        // account the query's sync_date order puts older days first.
        return QueryServiceHelper.query("aqap_detail_sync_record", "acc_no,sync_date,is_completed", new QFilter[0], "sync_date").stream()
                .collect(Collectors.groupingBy(r -> r.getString("acc_no"), TreeMap::new, Collectors.mapping(r ->
                        (LocalDate.now().toEpochDay() - r.getDate("sync_date").toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay())
                                + ":" + r.getString("is_completed"), Collectors.joining(" "))))
                .entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(", "));
    }

    private static String alerts() {
        // Joined in query order without sorting; each test that uses it expects a single alert
        // row.
        return QueryServiceHelper.query("aqap_alert_message", "biz_type,receivers,result", new QFilter[0]).stream()
                .map(a -> a.getString("biz_type") + " " + a.getString("receivers") + " " + a.getString("result")).collect(Collectors.joining(", "));
    }
}
