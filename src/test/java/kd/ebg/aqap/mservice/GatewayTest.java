/*
 * Starts the host from the shipped data and sends it signed JSON over HTTP, as a caller would.
 * post sends one request. signed wraps a data text built by request with customer, version,
 * timestamp and an HMAC-SHA256 signature. response pulls the inner service response out of the
 * reply. The signing key is set as a system property before the host starts, so host and tests
 * share it. One test restarts the host with changed data and brings the default host back when
 * done, since the other tests rely on it.
 */
package kd.ebg.aqap.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import host.Host;
import kd.ebg.aqap.mservice.boot.handler.EBServiceHandlerContainer;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The program as its users run it: the host with the shipped data file, requests to EBGateway over HTTP. */
public class GatewayTest {

    static final String KEY = "test-sign-key";
    static int port;

    @BeforeClass
    public static void startHost() throws Exception {
        // This must be set before Host.start so the host uses the same key the tests sign with.
        System.setProperty("ebg.sign.key", KEY);
        // Port 0 is passed, and the port returned is kept for post.
        port = Host.start("src/main/resources/host-data.json", 0);
    }

    @AfterClass
    public static void stopHost() {
        Host.stop();
    }

    /**
     * Sends the parameters as a UTF-8 JSON body and parses the UTF-8 reply. On an HTTP error
     * status getInputStream throws, so such a failure surfaces as an exception rather than a
     * result.
     */
    static JSONObject post(String webApi, JSONObject params) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + webApi).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(params.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }

    /** A request to EBGateway, signed as the README says. */
    static JSONObject gateway(String bizType, String data, long timestamp, String key) throws Exception {
        return signed("EBGateway", "T0001", bizType, data, timestamp, key);
    }

    /** A signed request to a web API (EBGateway or an impl/*Service) from a customer. */
    static JSONObject signed(String webApi, String customerID, String bizType, String data, long timestamp, String key) throws Exception {
        JSONObject params = new JSONObject();
        params.put("customerID", customerID);
        params.put("bizType", bizType);
        params.put("version", "1.0");
        params.put("timestamp", timestamp);
        params.put("data", data);
        // The signature is the hex HMAC-SHA256 of bizType, timestamp and data joined by newlines.
        // For bizType ping and timestamp 5, the signed text is ping, 5 and the data on three
        // lines.
        params.put("sign", new HmacUtils(HmacAlgorithms.HMAC_SHA_256, key).hmacHex(bizType + "\n" + timestamp + "\n" + data));
        return post(webApi, params);
    }

    static String request(String bizType, String body) {
        // Builds the data field: a header with the bizType and the current time in milliseconds,
        // followed by the caller's JSON body.
        return "{\"header\":{\"bizType\":\"" + bizType + "\",\"requestTime\":" + System.currentTimeMillis() + "},\"body\":" + body + "}";
    }

    /** The EBServiceResponse inside the ApiResult. */
    static JSONObject response(JSONObject apiResult) {
        return apiResult.getJSONObject("data");
    }

    @Test
    public void theStartLoadsEveryHandlerKey() {
        // Every key here must have a handler registered once the host has started. A missing one
        // fails with its key as the message.
        String[] keys = {"balance", "batchBalance", "balanceStatement", "balanceReconciliation", "queryBalanceReconciliation",
                "updateBalanceReconciliationStatus", "detail", "detailAsync", "syncAccount", "ebgParam", "listBankLogin", "ping",
                "apply", "queryApply", "cancelApply", "cert", "register", "listBank", "bankLoginConfig", "bankLoginDetail",
                "syncBankLogin", "pay", "overseaPay", "queryPay", "queryOverseaPay", "linkpay", "queryLinkpay", "updatePayStatus",
                "syncMappedAcct", "currentAndFixed", "queryCurrentAndFixed", "updateCurAndFixedStatus", "withdrawFromNAcc",
                "cancelNotification", "buyFinancing", "queryBuyFinancing", "updateFinancingStatus", "queryFinancing",
                "redeemFinancing", "queryRedeemFinancing"};
        for (String key : keys) {
            assertNotNull(key, EBServiceHandlerContainer.getHandlerEnhance(key));
        }
    }

    @Test
    public void pingConnectTestAnswersThroughTheGateway() throws Exception {
        JSONObject result = gateway("ping", request("ping", "{\"subType\":\"connectTest\"}"), System.currentTimeMillis(), KEY);
        assertTrue(result.toJSONString(), result.getBooleanValue("success"));
        // The service response's data is itself JSON text, so it is parsed a second time to reach
        // the body.
        JSONObject rsp = JSON.parseObject(response(result).getString("data"));
        assertEquals("测试连接成功", rsp.getJSONObject("body").getString("data"));
    }

    @Test
    public void aBadSignatureOrAStaleTimestampIsRefused() throws Exception {
        String data = request("ping", "{\"subType\":\"connectTest\"}");
        JSONObject badSign = gateway("ping", data, System.currentTimeMillis(), "another-key");
        assertEquals("1004", response(badSign).getString("responseCode"));
        assertTrue(response(badSign).getString("responseMsg").contains("签"));

        // Signed with the right key but an hour old, so the timestamp alone causes the refusal,
        // with the same code 1004.
        JSONObject stale = gateway("ping", data, System.currentTimeMillis() - 3600_000L, KEY);
        assertEquals("1004", response(stale).getString("responseCode"));
        assertTrue(stale.toJSONString(), !stale.getBooleanValue("success"));
    }

    @Test
    public void anUnknownBizTypeAnswersTheCodesError() throws Exception {
        // An unregistered bizType is answered with code 1003 and 未知的业务类型 in the data, not with an
        // HTTP error.
        JSONObject result = gateway("noSuchJob", request("noSuchJob", "{}"), System.currentTimeMillis(), KEY);
        assertTrue(!result.getBooleanValue("success"));
        assertEquals("1003", response(result).getString("responseCode"));
        assertTrue(response(result).getString("data").contains("未知的业务类型"));
    }

    @Test
    public void aCallerOnTheBlackListIsRefusedWhicheverEntryOfTheListItMatches() throws Exception {
        // The default host is stopped so it can be started again from altered data.
        Host.stop();
        try {
            BankJobs.startHost("src/main/resources/host-data.json",
                    "\"accountId\": \"aqap\"", "\"accountId\": \"aqap\", \"loginIP\": \"10.1.2.3\", \"api3rdAppId\": \"erp\"",
                    "\"aqap_object_properties\": [", "\"aqap_object_properties\": [{\"custom_id\": \"T0001\", \"object_name\": \"ebg\", "
                            + "\"object_id\": \"common_business\", \"attr_key\": \"access_matching_list\", \"attr_value\": \"10.0.1-2.9;10.1.2.3\"},");
            JSONObject result = gateway("ping", request("ping", "{\"subType\":\"connectTest\"}"), System.currentTimeMillis(), KEY);
            assertTrue(result.toJSONString(), result.toJSONString().contains("10.1.2.3 在黑名单中"));
        } finally {
            Host.stop();
            startHost();
        }
    }
}
