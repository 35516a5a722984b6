/*
 * Tests the WZB_OPA bank version end to end against two instances of the WzbFront gateway, both
 * started from the shipped wzb.json. One instance gets 105 extra transactions three days ago. The
 * other signs with a different private key and holds an extra account, 9301000109. The host starts
 * from host-data.json, with its address pointed at the first gateway and a second login WZB_OPA-2
 * added, together with its config rows, copies of WZB_OPA-1's certificates and the account. The
 * gateways and the host are started once for the class. The pay tests compare balances before and
 * after, so the order in which tests run does not change their result.
 */
package kd.ebg.aqap.mservice;

import static kd.ebg.aqap.mservice.BankJobs.assertListed;
import static kd.ebg.aqap.mservice.BankJobs.balance;
import static kd.ebg.aqap.mservice.BankJobs.details;
import static kd.ebg.aqap.mservice.BankJobs.frontData;
import static kd.ebg.aqap.mservice.BankJobs.pay;
import static kd.ebg.aqap.mservice.BankJobs.startHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import bankfront.WzbFront;
import host.Host;
import kd.ebg.aqap.banks.wzb.opa.services.payment.single.PaymentImpl;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 温州银行开放平台 (WZB_OPA, part 027) from the start against the stand-in gateway (bankfront.WzbFront, SM2-signed, SM4-encrypted
 * JSON) on the shipped data files, with 105 more transactions three days ago (more than the plug-in's page of 100), and in
 * the host a second bank login WZB_OPA-2 (the same keys, account 9301000109) whose gateway signs with another key.
 */
public class WzbOpaJobsTest {

    /**
     * Read twice: once to copy WZB_OPA-1's certificate rows, once as the host's data file.
     */
    private static final String HOST_DATA = "src/main/resources/host-data.json";

    private static WzbFront front;
    private static WzbFront otherSigner;

    @BeforeClass
    public static void start() throws Exception {
        // Each of the 105 entries ends with a comma, so pasting them after the opening bracket
        // joins them to the shipped transactions. Entry i has amount i followed by 000.00, for
        // example 7 gives 7000.00 from 客户7.
        String page = IntStream.rangeClosed(1, 105).mapToObj(i -> "{\"accNo\": \"9301000101\", \"date\": \"today-3\", \"time\": \"10:00:00\", "
                + "\"side\": \"C\", \"amount\": \"" + i + "000.00\", \"oppAccName\": \"客户" + i + "\"},").collect(Collectors.joining());
        // frontData is given pairs of text to find and text to put in its place in the data file.
        front = WzbFront.start(frontData("stubs/src/main/resources/bankfront/wzb.json", "\"transactions\": [", "\"transactions\": [" + page), 0);
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/src/main/resources/bankfront/wzb.json")), StandardCharsets.UTF_8));
        // The second gateway gets the same data, but its gatewayPrivateKey text is replaced by 64
        // '1' characters, so its answers are signed with a different key. Account 9301000109 is
        // added to it.
        otherSigner = WzbFront.start(frontData("stubs/src/main/resources/bankfront/wzb.json", data.getString("gatewayPrivateKey"), repeat('1', 64),
                "\"accounts\": [", "\"accounts\": [{\"accNo\": \"9301000109\", \"accName\": \"温州演示公司九部\", \"currency\": \"CNY\", \"balance\": \"10.00\"},"), 0);
        // Builds WZB_OPA-2's parameter rows, each ending with a comma. ip points at the second
        // gateway, and appId is the same as the first gateway's.
        String config = "";
        for (String[] c : new String[][] {{"ip", "http://127.0.0.1:" + otherSigner.port()}, {"timeout", "1"}, {"charset", "UTF-8"}, {"appId", data.getString("appId")}}) {
            config += "{\"number\": \"WZB_OPA-2\", \"custom_id\": \"T0001\", \"bank_version_id\": \"WZB_OPA\", \"bank_config_id\": \"" + c[0]
                    + "\", \"bank_config_value\": \"" + c[1] + "\", \"config_type\": \"ebg\"},";
        }
        // Copies every certificate row of WZB_OPA-1 under bank_login_id WZB_OPA-2, so the second
        // login uses the same keys.
        String certs = JSON.parseObject(new String(Files.readAllBytes(Paths.get(HOST_DATA)), StandardCharsets.UTF_8)).getJSONArray("aqap_bd_cert")
                .toJavaList(JSONObject.class).stream().filter(c -> "WZB_OPA-1".equals(c.getString("bank_login_id")))
                .map(c -> c.fluentPut("bank_login_id", "WZB_OPA-2").toJSONString() + ",").collect(Collectors.joining());
        // The first pair points the host's gateway address at the first gateway's port. The others
        // put the WZB_OPA-2 login, its configs, its certificates and account 9301000109 at the
        // head of their arrays.
        startHost(HOST_DATA, "127.0.0.1:18097", "127.0.0.1:" + front.port(),
                "\"aqap_bank_login\": [", "\"aqap_bank_login\": [{\"number\": \"WZB_OPA-2\", \"name\": \"温州银行开放平台二\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"WZB_OPA\", \"bank_name\": \"温州银行\", \"enable\": \"1\", \"config_type\": \"0\", \"group\": {\"id\": 16, \"number\": \"WZB_OPA\"}},",
                "\"aqap_bank_login_config\": [", "\"aqap_bank_login_config\": [" + config,
                "\"aqap_bd_cert\": [", "\"aqap_bd_cert\": [" + certs,
                "\"aqap_bank_acnt\": [", "\"aqap_bank_acnt\": [{\"number\": \"9301000109\", \"name\": \"温州演示公司九部\", \"custom_id\": \"T0001\", "
                        + "\"bank_version_id\": \"WZB_OPA\", \"bank_login_id\": \"WZB_OPA-2\", \"iso_currency\": \"CNY\", \"bank_name\": \"温州银行\", \"enable\": \"1\"},");
    }

    /**
     * Stops the host, then both gateways.
     */
    @AfterClass
    public static void stop() {
        Host.stop();
        front.stop();
        otherSigner.stop();
    }

    @Test
    public void balanceGivesTheFrontsBalance() throws Exception {
        assertListed("WZB_OPA");
        assertEquals("1250000.00", balance("9301000101"));
    }

    @Test
    public void todayAndHistoryDetailGiveTheFrontsTransactions() {
        assertEquals("0.00/2600.50 客户辰", details("9301000101", "detail", 0, 0));
        assertEquals("12800.00/0.00 供应商卯", details("9301000101", "detail", 1, 1));
    }

    @Test
    public void detailOfMoreRecordsThanAPageGivesEachRecordOnce() {
        // The expected list holds each of the 105 records exactly once, sorted as strings, as the
        // details helper returns them. A record dropped or repeated across the page boundary would
        // change the list.
        assertEquals(IntStream.rangeClosed(1, 105).mapToObj(i -> "0.00/" + i + "000.00 客户" + i).sorted().collect(Collectors.joining(", ")),
                details("9301000101", "detail", 3, 3));
    }

    @Test
    public void singlePayThenQueryGivesTheFrontsStatus() throws Exception {
        // The first payment succeeds with the single-payment PaymentImpl. The second asks for more
        // than the balance and fails with 余额不足. The balance then drops by 300.00 only.
        BigDecimal before = new BigDecimal(balance("9301000102"));
        PaymentInfo done = pay("9301000102", "pay", new String[] {"9301000103", "温州供应商甲", "温州银行", "300.00"}).get(0);
        assertEquals(PaymentImpl.class.getName(), done.getImplClassName());
        assertEquals(done.getStatusMsg(), PaymentState.SUCCESS.getId(), (int) done.getStatus());
        PaymentInfo refused = pay("9301000102", "pay", new String[] {"9558800063", "供应商巳", "招商银行", "90000.00"}).get(0);
        assertEquals(refused.getStatusMsg(), PaymentState.FAIL.getId(), (int) refused.getStatus());
        assertTrue(refused.getBankMsg(), refused.getBankMsg().contains("余额不足"));
        assertEquals(before.subtract(new BigDecimal("300.00")), new BigDecimal(balance("9301000102")));
    }

    @Test
    public void batchPayThenQueryGivesEachRowsStatus() throws Exception {
        BigDecimal before = new BigDecimal(balance("9301000102"));
        // Three rows make a batch, handled by the batch PaymentImpl. The middle row fails, and the
        // balance drops by 500.00 + 700.00 = 1200.00.
        List<PaymentInfo> batch = pay("9301000102", "pay", new String[] {"9558800064", "供应商午", "招商银行", "500.00"},
                new String[] {"9558800065", "供应商未", "招商银行", "90000.00"}, new String[] {"9558800066", "供应商申", "招商银行", "700.00"});
        assertEquals(kd.ebg.aqap.banks.wzb.opa.services.payment.batch.PaymentImpl.class.getName(), batch.get(0).getImplClassName());
        assertEquals(batch.get(0).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) batch.get(0).getStatus());
        assertEquals(batch.get(1).getStatusMsg(), PaymentState.FAIL.getId(), (int) batch.get(1).getStatus());
        assertEquals(batch.get(2).getStatusMsg(), PaymentState.SUCCESS.getId(), (int) batch.get(2).getStatus());
        assertEquals(before.subtract(new BigDecimal("1200.00")), new BigDecimal(balance("9301000102")));
    }

    @Test
    public void anAnswerSignedWithAnotherKeyIsRefused() {
        // Account 9301000109 goes through WZB_OPA-2 to the gateway that signs with the other key.
        // Instead of an amount, balance gives the signature-check failure message.
        assertEquals("银行应答验签失败", balance("9301000109"));
    }

    /**
     * Makes n NUL characters and replaces each with c. For example, repeat('1', 3) gives "111".
     */
    private static String repeat(char c, int n) {
        return new String(new char[n]).replace('\0', c);
    }
}
