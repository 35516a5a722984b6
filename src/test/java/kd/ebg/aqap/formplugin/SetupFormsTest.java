/*
 * Drives the bank set-up forms, one test per job, through the host's form engine, then checks what
 * each form shows and what the store holds. run opens a form and fires the events. It returns the
 * views of every form opened so far in the test, since one Forms instance serves the whole test.
 * The helpers read one view's messages or list column and the first stored row of a query. Some
 * tests start NorincoFront on a free port and point stored config at it, or change stored rows
 * directly between events.
 */
package kd.ebg.aqap.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import bankfront.NorincoFront;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.ebg.aqap.mservice.BankJobs;

import org.junit.Test;

/**
 * The bank set-up jobs (J1–J9) as a user runs them: the host's form engine opens the form with the plug-ins of its
 * metadata (031's cosmic-forms.json) over the shipped forms data, and fires the user's events; each test checks what
 * the forms show and what the store holds, for an item the code accepts and one it refuses.
 */
public class SetupFormsTest extends FormJobs {

    /** Opens the form, fires the events and answers the state of every form opened. */
    private JSONArray run(String form, String... events) {
        // The open parameters are passed as null.
        forms.open(form, null, null, null);
        forms.fire(events);
        // Returns the whole views array, so views from earlier runs in the same test are included
        // too.
        return forms.state().getJSONArray("views");
    }

    /** The last opened view of the form. */
    private static JSONObject view(JSONArray views, String form) {
        // Stays null when no view matches, so callers that read it then fail with a
        // NullPointerException.
        JSONObject found = null;
        for (int i = 0; i < views.size(); i++) {
            if (form.equals(views.getJSONObject(i).getString("form"))) {
                // A later match overwrites an earlier one, so the view opened last wins.
                found = views.getJSONObject(i);
            }
        }
        return found;
    }

    /** The view's messages as "type: text". */
    private static List<String> messages(JSONObject view) {
        // Reads one view's messages only; the inherited messages(String) gathers every view of a
        // form.
        return view.getJSONArray("messages").stream().map(m -> ((JSONObject) m).getString("type") + ": " + ((JSONObject) m).getString("text"))
                .collect(Collectors.toList());
    }

    private static List<String> column(JSONObject list, String column) {
        // Reads a list view's rows as strings, in the order shown.
        return list.getJSONArray("rows").stream().map(r -> ((JSONObject) r).getString(column)).collect(Collectors.toList());
    }

    private static DynamicObject row(String entity, String expression, Object... params) {
        List<DynamicObject> rows = rows(entity, expression, params);
        // Returns null for no match, which lets tests assert that nothing was stored.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void j1EnablesAKnownBankAndDisablesOnlyABankWithoutFrontMachines() {
        // add_bank opens a picker of banks that can be enabled.
        JSONArray views = run("bos_list:aqap_bank", "{\"op\":\"add_bank\"}");
        JSONObject picker = view(views, "bos_listf7:aqap_bank_list");
        // The picker lists two banks, OCBC_DC and ZRC_DC.
        assertEquals("[OCBC_DC, ZRC_DC]", column(picker, "number").toString());

        // Enables ZRC_DC through the picker. Disabling NORINCO is refused because it has front
        // machine configuration; BOD_CMP is disabled without a message.
        views = run("bos_list:aqap_bank", "{\"op\":\"add_bank\"}", "{\"select\":[\"ZRC_DC\"]}", "{\"ok\":true}",
                "{\"select\":[\"NORINCO\"]}", "{\"op\":\"disable_bank\"}", "{\"select\":[\"BOD_CMP\"]}", "{\"op\":\"disable_bank\"}");
        // Takes the list view from the second run, the last one opened.
        JSONObject banks = view(views, "bos_list:aqap_bank");
        assertEquals("[success: 启用成功。, tip: 当前银行已经关联银企连接通道配置，请删除之后再禁用。]", messages(banks).toString());
        // After the disable, the list no longer shows BOD_CMP.
        assertEquals("[NORINCO, ZRC_DC]", column(banks, "number").toString());
        // Each bank's stored enable flag matches its outcome: ZRC_DC enabled, BOD_CMP disabled,
        // NORINCO still enabled.
        assertEquals("1", row("aqap_bank", "number = ?", "ZRC_DC").getString("enable"));
        assertEquals("0", row("aqap_bank", "number = ?", "BOD_CMP").getString("enable"));
        assertEquals("1", row("aqap_bank", "number = ?", "NORINCO").getString("enable"));
    }

    @Test
    public void j2DefinesABankInterfaceWhoseClassLoads() {
        // The first save, with a class name that does not load, is refused. After the real class
        // name and a passing check, the second save succeeds.
        JSONArray views = run("bos_list:aqap_bd_interface", "{\"focus\":\"1\"}", "{\"op\":\"new\"}",
                "{\"set\":\"class_name\",\"value\":\"kd.ebg.aqap.banks.norinco.services.balance.NoSuchImpl\"}", "{\"item\":\"bar_save\"}",
                "{\"set\":\"class_name\",\"value\":\"kd.ebg.aqap.banks.norinco.services.balance.BalanceImpl\"}", "{\"click\":\"check\"}",
                "{\"item\":\"bar_save\"}");
        JSONObject bill = view(views, "aqap_bd_interface");
        assertEquals("[tip: kd.ebg.aqap.banks.norinco.services.balance.NoSuchImpl不存在，请检查【接口实现类名】参数值, success: 检测通过]",
                messages(bill).toString());
        // The refused save is recorded as cancelled, followed by the save that succeeded.
        assertEquals("[save (cancelled), save]", bill.getJSONArray("operations").toJavaList(String.class).toString());
        // The interface number is generated with the bank's NORINCO_ prefix.
        String number = bill.getJSONObject("values").getString("number");
        assertTrue(number, number.startsWith("NORINCO_"));
        DynamicObject saved = row("aqap_bd_interface", "number = ?", number);
        // bank_code and name are stored as query.balance and 余额 although the events set only the
        // class name.
        assertEquals("query.balance", saved.getString("bank_code"));
        assertEquals("余额", saved.getString("name"));
        // the catalogue is kept by the vendor's test tenants only: the other tenants' toolbars are hidden
        assertTrue(bill.getJSONArray("hidden").contains("bar_save"));
        assertTrue(view(views, "bos_list:aqap_bd_interface").getJSONArray("hidden").contains("tblnew"));
        // Opening the business type list hides its new and audit items.
        assertEquals("[tblnew, tblaudit]", view(run("bos_list:aqap_bd_biz_type"), "bos_list:aqap_bd_biz_type").getJSONArray("hidden")
                .toJavaList(String.class).toString());
    }

    @Test
    public void j3AddsResponseCodesOnlyForAChosenPaymentInterface() {
        // Adding a row before an interface is chosen gives a tip. After picking NORINCO_1001, row
        // 0 takes code E001 and the bill is saved.
        JSONArray views = run("aqap_pay_rsp_code", "{\"set\":\"group\",\"value\":1}", "{\"item\":\"newentry\"}",
                "{\"f7\":\"interface\"}", "{\"select\":[\"NORINCO_1001\"]}", "{\"ok\":true}", "{\"item\":\"newentry\"}",
                "{\"set\":\"rsp_code\",\"value\":\"E001\",\"row\":0}", "{\"item\":\"bar_save\"}");
        JSONObject bill = view(views, "aqap_pay_rsp_code");
        assertEquals("[tip: 请先选择银行接口再增行]", messages(bill).toString());
        JSONObject picker = view(views, "bos_listf7:aqap_bd_interface");
        // The picker lists only NORINCO_1001.
        assertEquals("the picker lists the payment interfaces", "[NORINCO_1001]", column(picker, "number").toString());
        // Any stored id is above 0, so this takes the first saved response code bill.
        DynamicObject saved = row("aqap_pay_rsp_code", "id > ?", 0);
        DynamicObject code = saved.getDynamicObjectCollection("aqap_pay_rsp").get(0);
        // The code row's interface name is filled from the chosen interface.
        assertEquals("E001 单笔付款", code.getString("rsp_code") + " " + code.getString("interface_name"));
    }

    @Test
    public void j4ConfiguresAFrontMachineAndTestsItsConnection() throws Exception {
        // Port 0 lets the front pick a free port, which front.port() reports.
        NorincoFront front = NorincoFront.start("src/test/resources/norinco/front-data.json", 0);
        // A port nothing listens on, used for the failing connection test.
        int closed = closedPort();
        try {
            // Creates a front machine with ip reference 301. It is saved and tested first against
            // the closed port, which fails, then against the live port, which succeeds.
            // Afterwards, deleting NORINCO-1 from the tree list is attempted.
            JSONArray views = run("aqap_bos_templatetree:aqap_bank_login", "{\"focus\":\"1\"}", "{\"op\":\"new\"}",
                    "{\"set\":\"ip\",\"value\":301}", "{\"set\":\"exchangePort\",\"value\":\"" + closed + "\"}", "{\"item\":\"bar_save\"}",
                    "{\"item\":\"test_telnet\"}", "{\"set\":\"exchangePort\",\"value\":\"" + front.port() + "\"}", "{\"item\":\"bar_save\"}",
                    "{\"item\":\"test_telnet\"}", "{\"close\":true}", "{\"select\":[\"NORINCO-1\"]}", "{\"op\":\"logic_delete\"}");
            JSONObject login = view(views, "aqap_bank_login");
            // The new front machine is numbered NORINCO-2, after the existing NORINCO-1.
            assertEquals("NORINCO-2", login.getJSONObject("values").getString("number"));
            assertEquals("[tip: 测试连接失败，请检查NORINCO-2的ip端口是否填写正确，或者网络连接是否通畅。, success: NORINCO-2测试连接成功。]",
                    messages(login).toString());
            // The first field of the content panel is ip.
            JSONArray fields = login.getJSONObject("panels").getJSONArray("conentpanel").getJSONObject(0).getJSONArray("items");
            assertEquals("ip", fields.getJSONObject(0).getString("key"));
            // The stored port is the one from the last save, the live front's port.
            assertEquals(String.valueOf(front.port()),
                    row("aqap_bank_login_config", "number = ? and bank_config_id = ?", "NORINCO-2", "exchangePort").getString("bank_config_value"));
            // The ip reference 301 is stored as the address text 127.0.0.1.
            assertEquals("127.0.0.1", row("aqap_bank_login_config", "number = ? and bank_config_id = ?", "NORINCO-2", "ip").getString("bank_config_value"));
            JSONObject list = view(views, "aqap_bos_templatetree:aqap_bank_login");
            // NORINCO-1 cannot be deleted while bank accounts are linked to it.
            assertEquals("[tip: 删除配置NORINCO-1失败，请先删除关联的银企账户。]", messages(list).toString());
            // The refused delete leaves NORINCO-1 enabled.
            assertEquals("1", row("aqap_bank_login", "number = ?", "NORINCO-1").getString("enable"));
        } finally {
            // Stops the front even when an assert fails, freeing its port.
            front.stop();
        }
    }

    @Test
    public void j5KeepsValidAddressesAndDeletesThemLogically() {
        JSONArray views = run("aqap_white_list", "{\"set\":\"number\",\"value\":\"999.1.1.1\"}", "{\"set\":\"name\",\"value\":\"银行前置\"}",
                "{\"item\":\"bar_save\"}", "{\"set\":\"number\",\"value\":\"10.1.2.3\"}", "{\"item\":\"bar_save\"}",
                "{\"open\":\"bos_list:aqap_white_list\"}", "{\"select\":[\"127.0.0.1\"]}", "{\"op\":\"delete\"}");
        assertEquals("[tip: IP地址格式检验不通过。]", messages(view(views, "aqap_white_list")).toString());
        assertNull(row("aqap_white_list", "number = ?", "999.1.1.1"));
        // The saved address has status C and enable 1.
        assertEquals("C 1", row("aqap_white_list", "number = ?", "10.1.2.3").getString("status") + " "
                + row("aqap_white_list", "number = ?", "10.1.2.3").getString("enable"));
        assertEquals("[10.1.2.3]", column(view(views, "bos_list:aqap_white_list"), "number").toString());
        // The deleted address is still stored, now with status A.
        assertEquals("A", row("aqap_white_list", "number = ?", "127.0.0.1").getString("status"));
    }

    @Test
    public void j6SavesAnAccountWithItsAttributesOnlyWithAFrontMachine() {
        // A new account saved without a front machine gives a tip; with front machine 401 it
        // saves. A second new account reusing 6206000101 is refused as a duplicate, and 6206000101
        // is then deleted from the list.
        JSONArray views = run("bos_list:aqap_bank_acnt", "{\"focus\":\"1\"}", "{\"op\":\"new\"}", "{\"set\":\"number\",\"value\":\"6206000199\"}",
                "{\"set\":\"name\",\"value\":\"演示公司二户\"}", "{\"item\":\"bar_save\"}", "{\"set\":\"bank_login\",\"value\":401}",
                "{\"item\":\"bar_save\"}", "{\"close\":true}", "{\"op\":\"new\"}", "{\"set\":\"number\",\"value\":\"6206000101\"}",
                "{\"set\":\"bank_login\",\"value\":401}", "{\"item\":\"bar_save\"}", "{\"close\":true}", "{\"op\":\"refresh\"}",
                "{\"select\":[\"6206000101\"]}", "{\"op\":\"logic_delete\"}");
        // Each new opens a separate account bill view, so the bills are gathered in the order they
        // were opened.
        List<JSONObject> bills = new ArrayList<>();
        views.forEach(v -> {
            if ("aqap_bank_acnt".equals(((JSONObject) v).getString("form"))) {
                bills.add((JSONObject) v);
            }
        });
        // Bill 0 is the new account, refused before its front machine was set; bill 1 is the
        // duplicate 6206000101.
        assertEquals("[tip: 未选择前置机编号。]", messages(bills.get(0)).toString());
        assertEquals("[tip: 当前已经存在此账号记录，请勿重复新增。]", messages(bills.get(1)).toString());
        JSONObject list = view(views, "bos_list:aqap_bank_acnt");
        assertEquals("[6206000101, 6206000199]", column(list, "number").toString());
        // The delete of 6206000101 is refused because it has payments in transit.
        assertEquals("[error: 账号6206000101存在在途付款业务，不允许删除。]", messages(list).toString());
        DynamicObject account = row("aqap_bank_acnt", "number = ?", "6206000199");
        // The group and front machine are taken from front machine 401, and the tenant T0001 is
        // stored as custom_id.
        assertEquals("NORINCO NORINCO-1 T0001", account.getString("group.number") + " " + account.getString("bank_login.number") + " "
                + account.getString("custom_id"));
        // The account type attribute is stored as normal without any event setting it.
        assertEquals("normal", row("aqap_object_properties", "object_id = ? and attr_key = ?", "6206000199", "bank_accType").getString("attr_value"));
    }

    @Test
    public void j7QueriesBalancesThroughTheGatewayPathWhichTheLicenceRefuses() throws Exception {
        // Querying the selected account's balance is refused for lack of a licence. Asking for the
        // log then gives a tip, because no query has run.
        JSONArray views = run("aqap_acnt_balance:aqap_bank_acnt", "{\"select\":[\"6206000101\"]}", "{\"op\":\"donothing\"}", "{\"op\":\"log_view\"}");
        JSONObject list = view(views, "aqap_acnt_balance:aqap_bank_acnt");
        assertEquals("[error: 租户[T0001]未取得银企云许可，业务[batchBalance]（前置机[NORINCO-1]）不可用：本环境没有许可服务器。, tip: 无日志，请先查询余额。]",
                messages(list).toString());
        // The refused query leaves the row's current balance empty.
        assertNull(list.getJSONArray("rows").getJSONObject(0).get("current_balance"));
        // The bank filter offers two banks, each shown as its id and name.
        assertEquals("[1 兵工财务有限责任公司, 2 东莞银行]", list.getJSONObject("filterCombos").getJSONArray("group.name").toJavaList(String.class).toString());

        // Disables the account in the store directly, as another user would, before querying
        // again.
        DynamicObject account = row("aqap_bank_acnt", "number = ?", "6206000101");
        account.set("enable", "0");
        ORM.save(account);
        forms.fire("{\"op\":\"donothing\"}");
        // Index 2 is the message from this third query, after the two earlier messages.
        assertEquals("tip: 检查到账号：6206000101，已经被删除", messages(view(forms.state().getJSONArray("views"), "aqap_acnt_balance:aqap_bank_acnt")).get(2));

        // behind the check, as the bank jobs start at their method class: the balance the front holds
        account.set("enable", "1");
        // Re-enables the account so that BankJobs can query it.
        ORM.save(account);
        NorincoFront front = NorincoFront.start("src/test/resources/norinco/front-data.json", 0);
        try {
            // Points NORINCO-1's stored exchangePort at the running front.
            DynamicObject port = row("aqap_bank_login_config", "number = ? and bank_config_id = ?", "NORINCO-1", "exchangePort");
            port.set("bank_config_value", String.valueOf(front.port()));
            ORM.save(port);
            // Queries the balance directly through BankJobs, without the form's licence check, and
            // gets the amount the front data holds for the account.
            assertEquals("100000.00", BankJobs.balance("6206000101"));
        } finally {
            // Stops the front even when an assert fails.
            front.stop();
        }
    }

    @Test
    public void j8SavesOneBanksBusinessParametersWithItsDetailNoteRule() {
        // With tree node 2 focused, a new bill disallows bank pay and picks the note field
        // explanation, joined with and, through the note dialog. It is saved, and a second new for
        // the same bank is then refused.
        JSONArray views = run("bos_list:aqap_bank_business", "{\"focus\":\"2\"}", "{\"op\":\"new\"}", "{\"set\":\"bank_pay_allow\",\"value\":\"false\"}",
                "{\"click\":\"detail_note_select\"}", "{\"op\":\"newentry\"}", "{\"f7\":\"field_name\",\"row\":0}", "{\"select\":[\"explanation\"]}",
                "{\"ok\":true}", "{\"set\":\"logic\",\"value\":\"and\",\"row\":0}", "{\"click\":\"btnok\"}", "{\"item\":\"bar_save\"}",
                "{\"close\":true}", "{\"op\":\"refresh\"}", "{\"op\":\"new\"}");
        JSONObject bill = view(views, "aqap_bank_business");
        assertEquals("explanation", bill.getJSONObject("values").getString("detail_note_select"));
        // The detail unique rule is shown as field names joined by '|'.
        assertEquals("accNo|tr_acdt|serial_no", bill.getJSONObject("values").getString("detail_unique_rule_show"));
        // The note picker lists two fields.
        assertEquals("[explanation, oppAccName]", column(view(views, "bos_listf7:aqap_custom_note"), "number").toString());
        assertEquals("[tip: 当前银行已经存在配置记录，请勿重复新增。]", messages(view(views, "bos_list:aqap_bank_business")).toString());
        // The parameters are stored as object properties under the bank number BOD_CMP.
        assertEquals("false", row("aqap_object_properties", "object_id = ? and attr_key = ?", "BOD_CMP", "bank_pay_allow").getString("attr_value"));
        assertEquals("explanation", row("aqap_object_properties", "object_id = ? and attr_key = ?", "BOD_CMP", "detail_note_select").getString("attr_value"));
        // Only one business parameter record exists, since the second new was refused.
        assertEquals(1, ORM.select("aqap_bank_business", null, null).size());
    }

    @Test
    public void j9SavesTheGlobalParametersAndKeepsAMaskedSecret() {
        // Saves 5 days and a secret, closes, reopens the form, and saves again with only the proxy
        // switch set.
        JSONArray views = run("aqap_business_property", "{\"set\":\"second_detail_days\",\"value\":\"5\"}",
                "{\"set\":\"PROXY_SECRET\",\"value\":\"s3cret\"}", "{\"item\":\"bar_save_true\"}", "{\"close\":true}",
                "{\"open\":\"aqap_business_property\"}", "{\"set\":\"OPEN_PROXY_AUTHOR\",\"value\":\"on\"}", "{\"item\":\"bar_save_true\"}");
        // Index 1 is the reopened form, the second view opened in this test.
        JSONObject again = views.getJSONObject(1);
        assertEquals("5", again.getJSONObject("values").getString("second_detail_days"));
        // The reopened form shows the secret masked.
        assertEquals("******", again.getJSONObject("values").getString("proxy_secret"));
        // The secret field is in the form's shown list.
        assertTrue(again.getJSONArray("shown").contains("proxy_secret"));
        // Each parameter is stored under the object common_business with its field key as
        // attr_key.
        assertEquals("5", row("aqap_object_properties", "object_id = ? and attr_key = ?", "common_business", "second_detail_days").getString("attr_value"));
        assertEquals("on", row("aqap_object_properties", "object_id = ? and attr_key = ?", "common_business", "OPEN_PROXY_AUTHOR").getString("attr_value"));
        assertEquals("the mask is not stored over the secret", "s3cret",
                row("aqap_object_properties", "object_id = ? and attr_key = ?", "common_business", "PROXY_SECRET").getString("attr_value"));
        // The host runs every request in tenant T0001.
        assertEquals("T0001", RequestContext.get().getTenantId());
    }
}
