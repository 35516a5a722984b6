/*
 * Tests the web-API jobs that need no bank front by sending signed requests to a host loaded from
 * jobs-data.json, either through EBGateway or through a job's own service. A fresh host is started
 * before each test and stopped after it, so every test begins from the shipped rows. call and job
 * build and sign a request, ok and refused split the answer on its success flag, and rows and row
 * read the tables to check what a job changed. reconcile skips the gateway and calls the
 * balance-reconciliation method directly with a hand-built EBContext.
 */
package kd.ebg.aqap.mservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import host.Host;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.ebg.aqap.business.balancereconciliation.UpdateBalanceReconciliationStatusMethod;
import kd.ebg.aqap.common.entity.biz.balancereconciliation.UpdateBalanceReconciliationStatusRequest;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBPreCheckException;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The web-API jobs that need no bank front, sent to the host through EBGateway or their impl/*Service, over the rows of
 * src/test/resources/jobs-data.json (tenant T0001, bank login NORINCO-1, account 6200001, status rows, a certificate).
 */
public class WebApiJobsTest {

    /**
     * The sign key property is set before the host starts, with the same GatewayTest.KEY that call
     * signs with. The port Host.start returns is kept in GatewayTest.port.
     */
    @Before
    public void startHost() throws Exception {
        System.setProperty("ebg.sign.key", GatewayTest.KEY);
        GatewayTest.port = Host.start("src/test/resources/jobs-data.json", 0);
    }

    /**
     * The host is stopped before ORM.clear runs. Tests change rows (a tenant's phone, a login's
     * port, deleted certificates), and the next test starts a new host from jobs-data.json.
     */
    @After
    public void stopHost() {
        Host.stop();
        ORM.clear();
    }

    /** A signed request of the customer to a web API; header holds extra header fields (",\"k\":\"v\""). */
    static JSONObject call(String webApi, String customerID, String bizType, String header, String body) throws Exception {
        // Header and body are pasted in unescaped, so header must be empty or begin with a comma,
        // and body must be a JSON value. For example, bizType "cert" with header
        // ",\"bankVersion\":\"NORINCO-1\"" and body "{}" gives
        // {"header":{"bizType":"cert","currency":"CNY","bankVersion":"NORINCO-1"},"body":{}}.
        String data = "{\"header\":{\"bizType\":\"" + bizType + "\",\"currency\":\"CNY\"" + header + "},\"body\":" + body + "}";
        // Each request is stamped with the current time and signed with the key the host was given
        // in startHost.
        return GatewayTest.signed(webApi, customerID, bizType, data, System.currentTimeMillis(), GatewayTest.KEY);
    }

    /**
     * Sends the job through EBGateway as T0001, the tenant the data file holds.
     */
    static JSONObject job(String bizType, String header, String body) throws Exception {
        return call("EBGateway", "T0001", bizType, header, body);
    }

    /** The job's response of an accepted request. */
    static JSONObject ok(JSONObject apiResult) {
        // The whole API result is the assertion message, so a refusal shows its reason. The job's
        // answer sits as a JSON string in the response's data field and is parsed a second time
        // here.
        assertTrue(apiResult.toJSONString(), apiResult.getBooleanValue("success"));
        return JSON.parseObject(GatewayTest.response(apiResult).getString("data"));
    }

    /** The response code and message of a refused request. */
    static String refused(JSONObject apiResult) {
        // Gives "code message", for example "1004 业务请求租户号与当前租户【T0001】不匹配", which the tests match
        // by substring with assertHas.
        assertTrue(apiResult.toJSONString(), !apiResult.getBooleanValue("success"));
        return GatewayTest.response(apiResult).getString("responseCode") + " " + GatewayTest.response(apiResult).getString("responseMsg");
    }

    static void assertHas(String text, String part) {
        assertTrue(text, text.contains(part));
    }

    /**
     * The filter uses ? placeholders, filled from values in order, as in "number=? and
     * custom_id=?" with "NORINCO-2", "T0001".
     */
    static List<DynamicObject> rows(String entity, String filter, Object... values) {
        return ORM.select(entity, QFilter.of(filter, values).toArray(), "id");
    }

    static DynamicObject row(String entity, String filter, Object... values) {
        List<DynamicObject> rows = rows(entity, filter, values);
        // Exactly one row must match. Zero rows or duplicates fail with the entity and the filter
        // values in the message.
        assertEquals(entity + " " + Arrays.toString(values), 1, rows.size());
        return rows.get(0);
    }

    /**
     * Collects one field from each item in array order. An item without the key adds null.
     */
    static List<String> values(JSONArray items, String key) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            result.add(items.getJSONObject(i).getString(key));
        }
        return result;
    }

    /**
     * Builds a one-detail status change whose detail ID is the batch ID plus "-1". For example,
     * status("P1", 12) targets batch P1, detail P1-1, with modifyStatus 12. Tests swap "C1-1" for
     * another detail ID to aim at a detail that does not exist.
     */
    static String status(String batch, int to) {
        return "{\"totalCount\":1,\"details\":[{\"batchSeqID\":\"" + batch + "\",\"detailSeqID\":\"" + batch + "-1\",\"modifyStatus\":" + to
                + ",\"updateReason\":\"confirmed with the bank\",\"operator\":\"admin\"}]}";
    }

    @Test
    public void registerChangesTheCurrentTenantOnlyWhenAskedToModify() throws Exception {
        // With modify true, a repeated registration of T0001 is accepted and overwrites the stored
        // phone.
        JSONObject changed = ok(job("register", "", "{\"bizSystem\":\"EAS\",\"customName\":\"Demo\",\"phone\":\"13900000000\",\"modify\":true}"));
        assertEquals("success", changed.getString("errorCode"));
        assertEquals("13900000000", row("aqap_tenants", "number=?", "T0001").getString("phone"));

        // Without modify, the same tenant is answered with errorCode fail rather than refused
        // outright, and the phone from the first call is kept.
        JSONObject again = ok(job("register", "", "{\"bizSystem\":\"EAS\",\"phone\":\"13700000000\"}"));
        assertEquals("fail", again.getString("errorCode"));
        assertHas(again.getString("errorMsg"), "客户号[T0001]已被注册使用");
        assertEquals("13900000000", row("aqap_tenants", "number=?", "T0001").getString("phone"));
    }

    @Test
    public void aJdyCustomerRegistersThroughRegisterServiceAndSeesOnlyTheBanksShownInJdy() throws Exception {
        // An unregistered tenant is refused with 1004. The regex accepts any word characters in
        // the brackets.
        String unregistered = refused(call("ListBankService", "JDY0001", "listBank", "", "{}"));
        assertTrue(unregistered, unregistered.matches("1004 业务请求租户号【\\w+】错误"));
        // Through EBGateway, or as another tenant, a request that does not match the current
        // tenant T0001 is refused.
        assertHas(refused(call("EBGateway", "JDY0001", "register", "", "{\"bizSystem\":\"EAS\"}")), "1004 业务请求租户号与当前租户【T0001】不匹配");
        assertHas(refused(call("ListBankService", "T0002", "listBank", "", "{}")), "1004 业务请求租户号与当前租户【T0001】不匹配");

        // RegisterService accepts a request without bizSystem but reports the error in errorMsg
        // and creates no tenant row.
        JSONObject nameless = ok(call("RegisterService", "JDY0001", "register", "", "{}"));
        assertHas(nameless.getString("errorMsg"), "业务端标识为空");
        assertEquals(0, rows("aqap_tenants", "number=?", "JDY0001").size());

        // A successful registration creates the tenant, with a name prefixed by the bizSystem and
        // an underscore, and group_id 1.
        assertEquals("success", ok(call("RegisterService", "JDY0001", "register", "", "{\"bizSystem\":\"EAS\"}")).getString("errorCode"));
        DynamicObject tenant = row("aqap_tenants", "number=?", "JDY0001");
        assertTrue(tenant.getString("name"), tenant.getString("name").startsWith("EAS_"));
        assertEquals(1L, tenant.getLong("group_id"));

        JSONArray jdyBanks = ok(call("ListBankService", "JDY0001", "listBank", "", "{}")).getJSONObject("body").getJSONArray("details");
        // The new tenant's bank list leaves out NORINCO, which T0001's list contains.
        assertTrue(jdyBanks.toJSONString(), !values(jdyBanks, "bankVersionID").contains("NORINCO"));
        // RegisterService answers only register. Any other bizType is refused as unknown.
        assertHas(refused(call("RegisterService", "T0001", "listBank", "", "{}")), "1001 未知的业务类型，bizType=listBank");
    }

    @Test
    public void listBankNamesTheBankVersionsInTheBuildAlikeThroughItsService() throws Exception {
        JSONArray banks = ok(job("listBank", "", "{}")).getJSONObject("body").getJSONArray("details");
        int norinco = values(banks, "bankVersionID").indexOf("NORINCO");
        assertEquals("兵工财务有限责任公司", banks.getJSONObject(norinco).getString("bankName"));
        // The list through ListBankService must equal the gateway's list item for item, in the
        // same order.
        assertEquals(banks, ok(call("ListBankService", "T0001", "listBank", "", "{}")).getJSONObject("body").getJSONArray("details"));
    }

    @Test
    public void listBankLoginListsTheTenantsLoginsInUseOfABank() throws Exception {
        JSONArray logins = ok(job("listBankLogin", "", "{}")).getJSONObject("body").getJSONArray("details");
        // Only the tenant's login in use appears. A filter naming a bank with no login gives an
        // empty list, not a refusal.
        assertEquals(Arrays.asList("NORINCO-1"), values(logins, "loginID"));
        assertEquals("兵工财务有限责任公司-登录用户-NORINCO-1Norinco front", logins.getJSONObject(0).getString("description"));
        assertEquals(Arrays.asList("normal"), values(logins.getJSONObject(0).getJSONArray("bankAccTypes"), "type"));
        assertEquals(0, ok(job("listBankLogin", "", "{\"bankShortName\":\"ICBC\"}")).getJSONObject("body").getJSONArray("details").size());
    }

    @Test
    public void bankLoginConfigAndDetailShowTheParametersABankLeavesToTheUser() throws Exception {
        JSONObject config = ok(job("bankLoginConfig", "", "{\"bankVersionID\":\"NORINCO\"}")).getJSONObject("body");
        // Both user-set parameters are required and come in this order. A request without
        // bankVersionID is refused in preprocessing with 1002.
        assertEquals(Arrays.asList("ip", "exchangePort"), values(config.getJSONArray("configs"), "bankConfigID"));
        assertEquals(Arrays.asList("true", "true"), values(config.getJSONArray("configs"), "mustInput"));
        assertHas(refused(job("bankLoginConfig", "", "{}")), "1002 业务请求预处理失败,银行版本号不能为空");

        JSONObject detail = ok(job("bankLoginDetail", "", "{\"bankLoginID\":\"NORINCO-1\"}")).getJSONObject("body");
        assertEquals("Norinco front", detail.getString("bankLoginName"));
        // The detail gives back the values stored for NORINCO-1 in the data file, in the same
        // order as the config list.
        assertEquals(Arrays.asList("127.0.0.1", "9001"), values(detail.getJSONArray("configs"), "bankConfigValue"));
        assertHas(refused(job("bankLoginDetail", "", "{\"bankLoginID\":\"NORINCO-9\"}")), "1001 业务处理失败,此前置机不存在[NORINCO-9]");
    }

    @Test
    public void syncBankLoginAddsALoginWithItsParametersAndEditsThem() throws Exception {
        // The same configs serve both steps. For the edit, 9002 is replaced by 9003.
        String configs = "\"configs\":[{\"bankConfigID\":\"ip\",\"bankConfigValue\":\"127.0.0.1\"},{\"bankConfigID\":\"exchangePort\",\"bankConfigValue\":\"9002\"}]";
        JSONObject added = ok(job("syncBankLogin", "", "{\"operation\":\"new\",\"bankVersionID\":\"NORINCO\"," + configs + "}")).getJSONObject("body");
        // The new login takes the next number after the existing NORINCO-1 and is stored enabled.
        assertEquals("NORINCO-2", added.getString("bankLoginID"));
        assertEquals("1", row("aqap_bank_login", "number=? and custom_id=?", "NORINCO-2", "T0001").getString("enable"));
        assertEquals("9002", row("aqap_bank_login_config", "number=? and bank_config_id=?", "NORINCO-2", "exchangePort").getString("bank_config_value"));
        // A USER_ID parameter is stored for the new login even though the request did not send it.
        assertEquals("620600", row("aqap_bank_login_config", "number=? and bank_config_id=?", "NORINCO-2", "USER_ID").getString("bank_config_value"));

        ok(job("syncBankLogin", "", "{\"operation\":\"edit\",\"bankLoginID\":\"NORINCO-1\"," + configs.replace("9002", "9003") + "}"));
        assertEquals("9003", row("aqap_bank_login_config", "number=? and bank_config_id=?", "NORINCO-1", "exchangePort").getString("bank_config_value"));
    }

    @Test
    public void syncBankLoginRefusesAMissingRequiredValueAnUnknownBankOrLoginAndOtherOperations() throws Exception {
        // A new login without the required exchangePort is refused, and the check below shows that
        // no NORINCO-2 row was left behind.
        assertHas(refused(job("syncBankLogin", "", "{\"operation\":\"new\",\"bankVersionID\":\"NORINCO\",\"configs\":[{\"bankConfigID\":\"ip\",\"bankConfigValue\":\"127.0.0.1\"}]}")),
                "前置机端口号字段[exchangePort]不允许为空");
        assertEquals(0, rows("aqap_bank_login", "number=?", "NORINCO-2").size());
        assertHas(refused(job("syncBankLogin", "", "{\"operation\":\"new\",\"bankVersionID\":\"NOBANK\",\"configs\":[]}")), "暂不支持当前银行[NOBANK]");
        assertHas(refused(job("syncBankLogin", "", "{\"operation\":\"edit\",\"bankLoginID\":\"NORINCO-9\",\"configs\":[]}")), "此前置机不存在[NORINCO-9]");
        // Only new and edit are accepted. A delete is refused, and NORINCO-1 still exists
        // afterwards.
        assertHas(refused(job("syncBankLogin", "", "{\"operation\":\"delete\",\"bankLoginID\":\"NORINCO-1\"}")), "不支持的操作码:delete");
        assertEquals(1, rows("aqap_bank_login", "number=?", "NORINCO-1").size());
    }

    @Test
    public void ebgParamNamesTheLoginAndAccountParametersOfABankVersion() throws Exception {
        JSONObject params = ok(job("ebgParam", "", "{\"bankVersionName\":\"NORINCO\"}")).getJSONObject("body");
        // Login keys include the internal USER_ID as well as the two user-set ones. Account keys
        // include bank_accType.
        assertTrue(values(params.getJSONArray("loginConfigs"), "key").containsAll(Arrays.asList("ip", "exchangePort", "USER_ID")));
        assertTrue(values(params.getJSONArray("acntConfigs"), "key").contains("bank_accType"));
        assertHas(refused(job("ebgParam", "", "{}")), "银行版本号不能为空");
    }

    @Test
    public void syncMappedAcctReplacesTheChildAccountsOfAParentAccount() throws Exception {
        // An empty currency is refused, and the data file's child 6200009 remains. The accepted
        // table then replaces it with 6200002, so the parent still has exactly one child row.
        String table = "{\"tables\":[{\"parentAcct\":\"6200001\",\"childAccts\":[{\"accNo\":\"6200002\",\"currency\":\"CNY\"}]}]}";
        assertHas(refused(job("syncMappedAcct", "", table.replace("\"CNY\"", "\"\""))), "币别不能为空");
        assertEquals("6200009", row("aqap_mapping_acct", "parentacct=?", "6200001").getString("childacct"));

        ok(job("syncMappedAcct", "", table));
        assertEquals("6200002", row("aqap_mapping_acct", "parentacct=?", "6200001").getString("childacct"));
    }

    @Test
    public void certAcceptsALoginWhoseCertificatesAreInDateAndRefusesOthers() throws Exception {
        // The login is passed as an extra header field, so both the gateway and CertService
        // receive it in the same way.
        String login = ",\"bankVersion\":\"NORINCO-1\"";
        ok(job("cert", login, "{}"));
        ok(call("CertService", "T0001", "cert", login, "{}"));

        DynamicObject cert = row("aqap_bd_cert", "bank_login_id=?", "NORINCO-1");
        // Giving the certificate a past expiry makes CertService refuse the login, naming the
        // expired bank.cer.
        cert.set("expire_time", "2020-01-01");
        ORM.save(cert);
        assertHas(refused(call("CertService", "T0001", "cert", login, "{}")), "前置机NORINCO-1的证书已过期：银行证书(bank.cer)");
        // Deleting every certificate row (null filter) makes the job refuse the login as having no
        // certificate.
        ORM.delete("aqap_bd_cert", null);
        assertHas(refused(job("cert", login, "{}")), "前置机NORINCO-1未维护证书");
    }

    @Test
    public void updatePayStatusSetsAnUnknownPaymentThroughTheGatewayAndItsService() throws Exception {
        // Through the gateway, payment P1 is set to status 12, and the detail reports
        // BANK_SUCCESS.
        assertEquals("BANK_SUCCESS", ok(job("updatePayStatus", "", status("P1", 12))).getJSONObject("body")
                .getJSONArray("details").getJSONObject(0).getString("updateStatus"));
        assertEquals(12, row("aqap_bd_paymentinfo", "batch_seq_id=?", "P1").getInt("status_id"));

        // Through UpdatePayStatusService, payment P2 is set to 13, and the row records
        // update_operation manual. That service refuses other bizTypes such as queryPay.
        ok(call("UpdatePayStatusService", "T0001", "updatePayStatus", "", status("P2", 13)));
        DynamicObject payment = row("aqap_bd_paymentinfo", "batch_seq_id=?", "P2");
        assertEquals(13, payment.getInt("status_id"));
        assertEquals("manual", payment.getString("update_operation"));
        assertHas(refused(call("UpdatePayStatusService", "T0001", "queryPay", "", "{}")), "未知的业务类型，bizType=queryPay");
    }

    @Test
    public void updateCurAndFixedStatusSetsSuccessOrFailOfAnExistingBatch() throws Exception {
        // Status 11 fails the enum check, and an unknown batch C9 is refused with 1001. Batch C1
        // keeps its stored 11.
        assertHas(refused(job("updateCurAndFixedStatus", "", status("C1", 11))), "修改状态枚举有误");
        assertHas(refused(job("updateCurAndFixedStatus", "", status("C9", 12))), "1001 业务处理失败,batchSeqID 不存在");
        assertEquals(11, row("bank_cafinfo", "batch_seq_id=?", "C1").getInt("status"));
        // A detail ID that is not in batch C1 is answered per detail with BANK_FAIL rather than
        // refused, and the batch row is left unchanged.
        JSONObject otherDetail = ok(job("updateCurAndFixedStatus", "", status("C1", 12).replace("C1-1", "C1-9")));
        assertEquals("BANK_FAIL", otherDetail.getJSONObject("body").getJSONArray("details").getJSONObject(0).getString("updateStatus"));
        assertEquals(11, row("bank_cafinfo", "batch_seq_id=?", "C1").getInt("status"));

        // The accepted change stores the new status and keeps the previous one, 11, in
        // back_status.
        ok(job("updateCurAndFixedStatus", "", status("C1", 12)));
        DynamicObject caf = row("bank_cafinfo", "batch_seq_id=?", "C1");
        assertEquals(12, caf.getInt("status"));
        assertEquals(11, caf.getInt("back_status"));
    }

    @Test
    public void updateFinancingStatusChangesOnlyUnknownRows() throws Exception {
        // Both rows ask for 13. F1 is changed. F2, which stays at 10, is reported BANK_FAIL with
        // the message that only unconfirmed records may be changed.
        String both = "{\"totalCount\":2,\"details\":[{\"batchSeqID\":\"F1\",\"detailSeqID\":\"F1-1\",\"modifyStatus\":13,\"updateReason\":\"r\"},"
                + "{\"batchSeqID\":\"F2\",\"detailSeqID\":\"F2-1\",\"modifyStatus\":13,\"updateReason\":\"r\"}]}";
        JSONArray details = ok(job("updateFinancingStatus", "", both)).getJSONObject("body").getJSONArray("details");
        assertEquals(Arrays.asList("BANK_SUCCESS", "BANK_FAIL"), values(details, "updateStatus"));
        assertEquals("仅支持修改未确认状态的记录", details.getJSONObject(1).getString("ebStatusMsg"));
        assertEquals(13, row("aqap_bd_financing", "batch_seq_id=?", "F1").getInt("status"));
        assertEquals(10, row("aqap_bd_financing", "batch_seq_id=?", "F2").getInt("status"));
    }

    @Test
    public void updateBalanceReconciliationStatusIsBehindTheLicenceAndMarksAMonthFedBackOtherwise() throws Exception {
        String body = "{\"accNos\":[\"6200001\"],\"currency\":\"CNY\",\"month\":\"202401\",\"status\":\"OTHER_COMPLETED\",\"operator\":\"admin\",\"updateReason\":\"by phone\"}";
        // Through the gateway, the tenant is refused in preprocessing for lack of a licence, so
        // the rest of the test calls the method directly through reconcile.
        assertHas(refused(job("updateBalanceReconciliationStatus", ",\"accNo\":\"6200001\"", body)), "1002 业务请求预处理失败,租户[T0001]未取得银企云许可");

        JSONObject first = reconcile(body);
        assertEquals("OTHER_COMPLETED", first.getJSONArray("details").getJSONObject(0).getString("status"));
        DynamicObject month = row("aqap_balance_rec_detail", "acc_no=?", "6200001");
        // A feed-back month is stored with handle_status "1", status_id 14 and the request's
        // operator.
        assertEquals("1", month.getString("handle_status"));
        assertEquals(14, month.getInt("status_id"));
        assertEquals("admin", month.getString("operator"));
        // A second identical request is not refused. Its detail carries an error saying the month
        // was already fed back.
        assertHas(reconcile(body).getJSONArray("details").getJSONObject(0).getString("error"), "账号6200001在202401已反馈");

        // Asking for BANK_COMPLETED, or naming an account with no row, must throw
        // EBPreCheckException. An answer instead of the exception fails the test with the accepted
        // body.
        for (String refused : new String[]{body.replace("OTHER_COMPLETED", "BANK_COMPLETED"), body.replace("6200001", "6299999")}) {
            try {
                reconcile(refused);
                fail("accepted " + refused);
            } catch (EBPreCheckException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("仅允许修改为其他途径反馈状态") || e.getMessage().contains("均不存在"));
            }
        }
    }

    /** Behind the licence check: the method as EBServiceHandlerEnhance calls it for the account's bank login. */
    private static JSONObject reconcile(String body) {
        // The header carries the account and customId T0001. The context is filled with the
        // tenant, the biz name, the bank version, the enabled account 6200001 and login NORINCO-1.
        UpdateBalanceReconciliationStatusRequest request = JSON.parseObject("{\"header\":{\"bizType\":\"updateBalanceReconciliationStatus\","
                + "\"currency\":\"CNY\",\"accNo\":\"6200001\",\"customId\":\"T0001\"},\"body\":" + body + "}", UpdateBalanceReconciliationStatusRequest.class);
        EBContext context = EBContext.builder().customID("T0001").bizName("updateBalanceReconciliationStatus").bankVersionID("NORINCO").build();
        context.setBankAcnt(new BankAcntRepository().findEnableByAccNo("6200001"));
        context.setBankLoginID("NORINCO-1");
        // The context is set before the call and destroyed in finally, so it is removed even when
        // the method throws, as the refused bodies above do.
        EBContext.setContext(context);
        try {
            // The response body is written to JSON and read back, so the test reads it the same
            // way as a gateway answer.
            return JSON.parseObject(JSON.toJSONString(new UpdateBalanceReconciliationStatusMethod().executeClientRequest(request, context).getBody()));
        } finally {
            EBContext.destroy();
        }
    }

    @Test
    public void customizeAnswersOnlyTheCustomisedJobsItLoaded() throws Exception {
        // A job name that CustomizeService has not loaded is refused as an unknown bizType with
        // 1001.
        assertHas(refused(call("CustomizeService", "T0001", "myJob", "", "{}")), "1001 未知的业务类型，bizType=myJob");
    }
}
