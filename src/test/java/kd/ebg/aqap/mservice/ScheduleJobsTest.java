package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.await;
import static kd.ebg.aqap.mservice.BankJobs.request;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
import com.alibaba.fastjson.JSONObject;

import bankfront.NorincoFront;
import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.login.utils.sms.impl.KDSMSSender;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.business.currentandfixed.cache.CacheCafStorage;
import kd.ebg.aqap.business.payment.utils.PaymentConvert;
import kd.ebg.aqap.business.payment.utils.PaymentUtil;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.pay.PayRequest;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.entity.biz.status.FinancingState;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.services.PaymentInfoService;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.zookeeper.node.SingleNodeIDGetter;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The schedule jobs as the platform's scheduler runs them: "POST /schedule/<task>" on the host, against the store and the
 * NORINCO stand-in front. Each test gives the job rows it picks up and rows it leaves, and checks both afterwards.
 */
public class ScheduleJobsTest {

    private static final String ACC = "6206000101";
    private static NorincoFront front;

    @BeforeClass
    public static void startFront() throws Exception {
        front = NorincoFront.start("src/test/resources/norinco/front-data.json", 0);
    }

    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
    }

    /** A fresh store for each test: the NORINCO host data with the bank login pointing at the front. */
    @Before
    public void startHostOnAFreshStore() throws Exception {
        startHost("src/test/resources/norinco/host-data.json", "${frontPort}", String.valueOf(front.port()));
        KDSMSSender.clear();
    }

    @Test
    public void theHostListsTheShippedTasksAndAnswersNotFoundForAnotherName() throws Exception {
        HttpURLConnection list = (HttpURLConnection) new URL("http://127.0.0.1:" + GatewayTest.port + "/schedule").openConnection();
        try (InputStream in = list.getInputStream()) {
            JSONObject tasks = JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8)).getJSONObject("data");
            assertEquals(11, tasks.size());
            assertEquals(60, tasks.getJSONObject("PayScheduleJob").getIntValue("period"));
        }
        HttpURLConnection unknown = (HttpURLConnection) new URL("http://127.0.0.1:" + GatewayTest.port + "/schedule/NoSuchJob").openConnection();
        unknown.setRequestMethod("POST");
        assertEquals(404, unknown.getResponseCode());
    }

    @Test
    public void payScheduleJobSubmitsThisNodesRecentPackagedPaymentsThenClaimsOtherNodesStaleOnes() throws Exception {
        ORM.load("aqap_instance_reg", Collections.singletonList(row("node_info", "dead-node", "is_valid", "1")));
        PaymentInfo stuck = packaged("11.00");
        stuck.setStatus(PaymentState.SUBMITTING.getId());
        stuck.setEbgID("dead-node");
        PaymentInfo mine = packaged("12.00");
        PaymentInfo old = packaged("13.00");
        old.setUpdateTime(LocalDateTime.now().minusHours(9));
        PaymentInfo other = packaged("14.00");
        PaymentInfo otherRecent = packaged("15.00");
        PaymentInfo otherOld = packaged("16.00");
        other.setEbgID("node-b");
        otherRecent.setEbgID("node-b");
        otherOld.setEbgID("node-b");
        other.setInsertTime(LocalDateTime.now().minusHours(1));
        other.setUpdateTime(LocalDateTime.now().minusHours(1));
        otherRecent.setInsertTime(LocalDateTime.now().minusMinutes(10));
        otherRecent.setUpdateTime(LocalDateTime.now().minusHours(9));
        otherOld.setInsertTime(LocalDateTime.now().minusHours(9));
        otherOld.setUpdateTime(LocalDateTime.now().minusHours(9));
        PaymentInfoService.getInstance().save(Arrays.asList(stuck, old, other, otherRecent, otherOld));

        run("PayScheduleJob");
        assertEquals(PaymentState.UNKNOWN.getId(), status(stuck));
        assertEquals(PaymentState.SUBMITED.getId(), awaitStatus(mine, PaymentState.SUBMITED));
        Thread.sleep(500);
        assertEquals(PaymentState.PACKAGED.getId(), status(old));
        assertEquals(PaymentState.PACKAGED.getId(), status(other));

        run("PayScheduleJob");
        assertEquals(PaymentState.SUBMITED.getId(), awaitStatus(other, PaymentState.SUBMITED));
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
        run("PayScheduleJob");
        for (PaymentInfo p : Arrays.asList(mine, recent, other)) {
            assertEquals(stored(p).getBankMsg(), PaymentState.SUBMITED.getId(), awaitStatus(p, PaymentState.SUBMITED));
        }
        PaymentInfo m = stored(mine);
        m.setUpdateTime(LocalDateTime.now().minusMinutes(6));
        PaymentInfo o = stored(other);
        o.setEbgID("node-b");
        o.setUpdateTime(LocalDateTime.now().minusMinutes(25));
        PaymentInfoService.getInstance().save(Arrays.asList(m, o));

        run("QueryPayScheduleJob");
        assertEquals(PaymentState.SUCCESS.getId(), awaitStatus(mine, PaymentState.SUCCESS));
        Thread.sleep(500);
        assertEquals(PaymentState.SUBMITED.getId(), status(recent));
        assertEquals(PaymentState.SUBMITED.getId(), status(other));
        assertEquals("node-b", stored(other).getEbgID());

        run("QueryPayScheduleJob");
        assertEquals(PaymentState.SUCCESS.getId(), awaitStatus(other, PaymentState.SUCCESS));
        assertEquals(node(), stored(other).getEbgID());
        assertEquals(PaymentState.SUBMITED.getId(), status(recent));
    }

    @Test
    public void curAndFixedScheduleJobSubmitsPackagedRowsOfTheLastEightHours() throws Exception {
        cmbAccount();
        caf("CAF-NEW", CurAndFixedState.PACKAGED, 60, 60, "0");
        caf("CAF-OLD", CurAndFixedState.PACKAGED, 9 * 60, 9 * 60, "0");

        run("CurAndFixedScheduleJob");
        Thread.sleep(500);
        // the batch was taken for submission; no current/fixed plug-in is in the build, so its task stops at the lookup
        assertTrue(CacheCafStorage.checkRepeat("CAF-NEW"));
        assertFalse(CacheCafStorage.checkRepeat("CAF-OLD"));
        assertEquals("7 7", column("bank_cafinfo", "status", "CAF-NEW", "CAF-OLD"));
    }

    @Test
    public void queryCurAndFixedScheduleJobQueriesSubmittedRowsNotUpdatedForFiveMinutes() throws Exception {
        cmbAccount();
        caf("CAFQ-OLD", CurAndFixedState.SUBMITED, 60, 10, "0");
        caf("CAFQ-NEW", CurAndFixedState.UNKNOWN, 60, 1, "0");
        caf("CAFQ-DONE", CurAndFixedState.SUCCESS, 60, 10, "0");

        run("QueryCurAndFixedScheduleJob");
        Thread.sleep(500);
        assertEquals("10 11 12", column("bank_cafinfo", "status", "CAFQ-OLD", "CAFQ-NEW", "CAFQ-DONE"));
        assertEquals("0 0 0", column("bank_cafinfo", "sync_count", "CAFQ-OLD", "CAFQ-NEW", "CAFQ-DONE"));
    }

    @Test
    public void financingScheduleJobSubmitsPackagedRowsThenClaimsOtherNodesOnes() throws Exception {
        cmbAccount();
        financing("FIN-OLD", FinancingState.PACKAGED, 9 * 60, 9 * 60, node());
        financing("FIN-OTHER", FinancingState.PACKAGED, 60, 60, "node-b");
        financing("FIN-RECENT", FinancingState.PACKAGED, 60, 10, "node-b");

        run("FinancingScheduleJob");
        // submitted (PACKAGED -> SUBMITTING); no financing plug-in is in the build, so the task fails the row
        assertEquals("13", await(() -> column("aqap_bd_financing", "status", "FIN-OLD"), "13"::equals));
        Thread.sleep(500);
        assertEquals("7 7", column("aqap_bd_financing", "status", "FIN-OTHER", "FIN-RECENT"));

        run("FinancingScheduleJob");
        assertEquals("13", await(() -> column("aqap_bd_financing", "status", "FIN-OTHER"), "13"::equals));
        assertEquals(node() + " node-b", column("aqap_bd_financing", "eb_seq_id", "FIN-OTHER", "FIN-RECENT"));
        assertEquals("7", column("aqap_bd_financing", "status", "FIN-RECENT"));
    }

    @Test
    public void queryFinancingScheduleJobClaimsOtherNodesRowsNotUpdatedForTwentyMinutes() throws Exception {
        cmbAccount();
        financing("FINQ-OTHER", FinancingState.SUBMITED, 60, 30, "node-b");
        financing("FINQ-RECENT", FinancingState.UNKNOWN, 60, 10, "node-b");
        financing("FINQ-DONE", FinancingState.SUCCESS, 60, 30, "node-b");

        run("QueryFinancingScheduleJob");
        Thread.sleep(500);
        assertEquals(node() + " node-b node-b", column("aqap_bd_financing", "eb_seq_id", "FINQ-OTHER", "FINQ-RECENT", "FINQ-DONE"));
        // no financing query plug-in is in the build: the claimed row keeps its status
        assertEquals("10 11 12", column("aqap_bd_financing", "status", "FINQ-OTHER", "FINQ-RECENT", "FINQ-DONE"));
    }

    @Test
    public void secondDetailScheduleJobStoresTheLastDaysDetailsOfEveryAccountWhenSwitchedOn() throws Exception {
        run("SecondDetailScheduleJob");
        Thread.sleep(500);
        assertEquals("", secondDetails());

        setting("second_detail_switch", "on");
        setting("second_detail_days", "3");
        run("SecondDetailScheduleJob");
        // today-3 .. yesterday: today's transactions are left
        assertEquals("6206000101 0.00/30000.00 客户甲, 6206000101 1200.00/0.00 供应商乙", await(ScheduleJobsTest::secondDetails, d -> !d.isEmpty()));
    }

    @Test
    public void secondDetailHandScheduleJobStoresTheDetailsOfTheConfiguredDays() throws Exception {
        setting("second_detail_switch", "on");
        setting("second_detail_hand_start_date", LocalDate.now().minusDays(3).toString());
        setting("second_detail_hand_end_date", LocalDate.now().minusDays(2).toString());
        run("SecondDetailHandScheduleJob");
        assertEquals("6206000101 0.00/30000.00 客户甲", await(ScheduleJobsTest::secondDetails, d -> !d.isEmpty()));
    }

    @Test
    public void detailCompletionCheckAndCompensationScheduleJobFetchesMissingAndIncompleteDays() throws Exception {
        syncRecord("6206000101", 2, "1");
        syncRecord("6206000101", 1, "0");
        syncRecord("6206000103", 2, "1");
        syncRecord("6206000103", 1, "1");

        run("DetailCompletionCheckAndCompensationScheduleJob");
        // the window is today-2 .. yesterday: 6206000101 lacks yesterday, 6206000102 both days, 6206000103 nothing
        assertEquals("6206000101 1200.00/0.00 供应商乙", await(() -> details("aqap_detail_info"), d -> !d.isEmpty()));
        assertEquals("6206000101 2:1 1:2, 6206000102 2:2 1:2, 6206000103 2:1 1:1",
                await(ScheduleJobsTest::syncRecords, r -> r.contains("6206000102 2:2 1:2")));
        assertEquals("0 0", column("aqap_detail_sync_record", "compensation_count", "6206000103"));
    }

    @Test
    public void detailCompletionCheckAndSendMsgScheduleJobRecordsMissingDaysAndTextsThePhone() throws Exception {
        ORM.load("aqap_object_properties", Collections.singletonList(row("object_id", "detail_early_warning_setting",
                "object_name", "detail_early_warning_setting", "attr_key", "phone_number", "attr_value", "13800000001")));
        syncRecord("6206000101", 1, "1");
        syncRecord("6206000102", 1, "0");

        run("DetailCompletionCheckAndSendMsgScheduleJob");
        assertEquals("6206000101 1:1, 6206000102 1:0, 6206000103 1:0", syncRecords());
        List<String[]> sent = KDSMSSender.sent();
        assertEquals(1, sent.size());
        assertEquals("13800000001", sent.get(0)[0]);
        assertTrue(sent.get(0)[1], sent.get(0)[1].startsWith("交易日期" + LocalDate.now().minusDays(1) + "的2个银行账号*日期的交易明细下载不全"));
        assertEquals("5 13800000001 true", alerts());
    }

    @Test
    public void caCertAlertTaskTextsTheMobilesOfCertificatesExpiringWithinTheirAlertDays() throws Exception {
        cert("a.cer", "T0001", "true", 10, 30, "13800000002");
        cert("b.cer", "T0001", "true", 40, 30, "13800000003");
        cert("c.cer", "T0001", "false", 10, 30, "13800000004");
        cert("d.cer", "T0002", "true", 10, 30, "13800000005");

        run("CACertAlertTask");
        List<String[]> sent = KDSMSSender.sent();
        assertEquals(1, sent.size());
        assertEquals("13800000002", sent.get(0)[0]);
        assertEquals("CA证书“银行证书”a.cer即将过期，过期时间为" + LocalDate.now().plusDays(10) + "，请及时更换证书。", sent.get(0)[1]);
        assertEquals("示例平台", sent.get(0)[2]);
        assertEquals("1 13800000002 true", alerts());
    }

    private static void run(String task) throws Exception {
        JSONObject answer = GatewayTest.post("schedule/" + task, new JSONObject());
        assertTrue(answer.toJSONString(), answer.getBooleanValue("success"));
    }

    private static String node() {
        return SingleNodeIDGetter.getInstance().nodeID();
    }

    /** A payment packed as PayMethod packs it (converted, pretreated, packaged, stored) and not submitted: PACKAGED. */
    private static PaymentInfo packaged(String amount) {
        String batch = "S" + Sequence.gen16Sequence();
        PayRequest request = request(PayRequest.class, "pay", ACC, "{\"batchSeqID\":\"" + batch + "\",\"totalAmount\":\"" + amount
                + "\",\"totalCount\":1,\"details\":[{\"detailSeqID\":\"" + batch + "-1\",\"incomeAccNo\":\"9558800009\",\"incomeAccName\":"
                + "\"供应商丁\",\"incomeBankName\":\"招商银行\",\"amount\":\"" + amount + "\",\"incomeType\":\"company\",\"explanation\":"
                + "\"付款\",\"useCode\":\"-1\",\"useCN\":\"货款\"}]}");
        List<PaymentInfo> infos = PaymentConvert.convertPay(request);
        PaymentUtil.preTreatment(infos);
        PaymentUtil.recountTotalAmount(PaymentUtil.packagePay(infos));
        PaymentUtil.insertPay(infos);
        return infos.get(0);
    }

    private static PaymentInfo stored(PaymentInfo payment) {
        return PaymentInfoService.getInstance().selectByBatchSeqID(payment.getBatchSeqID()).get(0);
    }

    private static int status(PaymentInfo payment) {
        return stored(payment).getStatus();
    }

    /** The payment's status once it has reached the given one (or after ten seconds). */
    private static int awaitStatus(PaymentInfo payment, PaymentState atLeast) throws InterruptedException {
        return await(() -> status(payment), s -> s >= atLeast.getId());
    }

    /** A row of the store from name, value pairs. */
    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            row.put((String) pairs[i], pairs[i + 1]);
        }
        return row;
    }

    private static Date minutesAgo(long minutes) {
        return Date.from(LocalDateTime.now().minusMinutes(minutes).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** An account of 招商银行 (CMB_OPA, part 011, not in the build: the part that has current/fixed and financing). */
    private static void cmbAccount() {
        ORM.load("aqap_bank_acnt", Collections.singletonList(row("number", "7550000101", "name", "演示公司", "custom_id", "T0001",
                "bank_version_id", "CMB_OPA", "bank_login_id", "CMB-1", "iso_currency", "CNY", "enable", "1")));
    }

    private static void caf(String batch, CurAndFixedState state, long insertedMinutesAgo, long updatedMinutesAgo, String syncCount) {
        ORM.load("bank_cafinfo", Collections.singletonList(row("custom_id", "T0001", "batch_seq_id", batch, "detail_seq_id", batch + "-1",
                "cur_acc", "7550000101", "bank_version", "CMB_OPA", "bank_login_id", "CMB-1", "currency", "CNY", "amount", "1000.00",
                "sub_biz_type", "currentToFixed", "impl_class_name", "kd.ebg.aqap.banks.cmb.opa.service.curandfixed.cur2fixed.CurAndFixedImpl",
                "status", state.getId(), "insert_time", minutesAgo(insertedMinutesAgo), "update_time", minutesAgo(updatedMinutesAgo),
                "sync_count", syncCount)));
    }

    private static void financing(String batch, FinancingState state, long insertedMinutesAgo, long updatedMinutesAgo, String node) {
        ORM.load("aqap_bd_financing", Collections.singletonList(row("custom_id", "T0001", "batch_seq_id", batch, "detail_seq_id",
                batch + "-1", "bank_batch_seq_id", "B" + batch, "financing_type", "B", "acc_no", "7550000101", "currency", "CNY",
                "amount", "1000.00", "bank_version_id", "CMB_OPA", "bank_login_id", "CMB-1", "status", state.getId(), "eb_seq_id", node,
                "insert_time", minutesAgo(insertedMinutesAgo), "update_time", minutesAgo(updatedMinutesAgo), "sync_count", 0)));
    }

    /** A common business setting (aqap_object_properties under common_business). */
    private static void setting(String key, String value) {
        ORM.load("aqap_object_properties", Collections.singletonList(row("custom_id", "T0001", "object_id", "common_business",
                "object_name", "COMMON_BUSINESS", "attr_key", key, "attr_value", value)));
    }

    private static void syncRecord(String accNo, int daysAgo, String completed) {
        ORM.load("aqap_detail_sync_record", Collections.singletonList(row("custom_id", "T0001", "acc_no", accNo, "currency", "CNY",
                "bank_name", "兵工财务有限责任公司", "sync_date", Date.from(LocalDate.now().minusDays(daysAgo).atStartOfDay(ZoneId.systemDefault()).toInstant()),
                "detail_count", 0, "enable", 1, "sync_count", 1, "compensation_count", 0, "is_completed", completed)));
    }

    private static void cert(String file, String tenant, String alert, int expiresInDays, int alertDays, String mobiles) {
        ORM.load("aqap_bd_cert", Collections.singletonList(row("custom_id", tenant, "bank_login_id", "NORINCO-1", "bank_config_name", "银行证书",
                "file_name", file, "cert_type", 2, "is_alert", alert, "alert_day", alertDays, "mobiles", mobiles,
                "expire_time", Date.from(LocalDate.now().plusDays(expiresInDays).atStartOfDay(ZoneId.systemDefault()).toInstant()))));
    }

    /** The column of the rows (by batch_seq_id, or acc_no for sync records), in the order asked, space-separated. */
    private static String column(String entity, String field, String... keys) {
        String key = "aqap_detail_sync_record".equals(entity) ? "acc_no" : "batch_seq_id";
        StringBuilder values = new StringBuilder();
        for (String k : keys) {
            for (DynamicObject row : QueryServiceHelper.query(entity, field, new QFilter[] {new QFilter(key, "=", k)}, "id")) {
                values.append(values.length() == 0 ? "" : " ").append(row.getString(field));
            }
        }
        return values.toString();
    }

    /** Stored details as "accNo debit/credit opposite-name", sorted. */
    private static String details(String entity) {
        return QueryServiceHelper.query(entity, "acc_no,debit_amount,credit_amount,opp_acc_name", new QFilter[0]).stream()
                .map(d -> d.getString("acc_no") + " " + d.getBigDecimal("debit_amount") + "/" + d.getBigDecimal("credit_amount") + " "
                        + d.getString("opp_acc_name")).sorted().collect(Collectors.joining(", "));
    }

    private static String secondDetails() {
        return details("aqap_second_detail_info");
    }

    /** Sync records as "accNo daysAgo:isCompleted ..." per account, sorted. */
    private static String syncRecords() {
        return QueryServiceHelper.query("aqap_detail_sync_record", "acc_no,sync_date,is_completed", new QFilter[0], "sync_date").stream()
                .collect(Collectors.groupingBy(r -> r.getString("acc_no"), TreeMap::new, Collectors.mapping(r ->
                        (LocalDate.now().toEpochDay() - r.getDate("sync_date").toInstant().atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay())
                                + ":" + r.getString("is_completed"), Collectors.joining(" "))))
                .entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(", "));
    }

    private static String alerts() {
        return QueryServiceHelper.query("aqap_alert_message", "biz_type,receivers,result", new QFilter[0]).stream()
                .map(a -> a.getString("biz_type") + " " + a.getString("receivers") + " " + a.getString("result")).collect(Collectors.joining(", "));
    }
}
