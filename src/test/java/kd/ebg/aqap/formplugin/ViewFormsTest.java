/*
 * Drives five viewer pages through the form helpers inherited from FormJobs and checks what each
 * page shows: text fields, list columns, chart series, filter combos and the messages it raised.
 * Each test opens a page with a list of JSON action strings and then reads the page's state back
 * through view, column, value and messages. Some tests first change stored rows with store or
 * ORM.save so the page has a known count or filter to show. j22 and j26 both set has_receipt on
 * account 6206000101 to 1 before opening their page, so their results don't depend on which of
 * them runs first.
 */
package kd.ebg.aqap.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

import org.junit.Test;

/**
 * The pages that show: J21 the start-up log viewer, J22 the home-page dashboards, J23 the licence detail, J25 the
 * transaction-detail extra fields, J26 the receipt-query common filter.
 */
public class ViewFormsTest extends FormJobs {

    @Test
    public void j21ShowsTheStartUpLogOfAKnownLogType() {
        String page = "aqap_app_log";
        open(page, "{'set':'log_type','value':'9'}", "{'item':'bar_query'}");
        String log = view(page).getJSONObject("texts").getString("log_viewer");
        // Both the start-up marker and the framework-loaded marker must appear, so the log holds
        // the whole start-up run; the log text itself is the assertion message and is printed when
        // this fails.
        assertTrue(log, log.contains("INFO 银企云启动初始化 ====>") && log.contains("INFO ====> 银企云框架加载完成"));
        // Pins the exact message list in the order the page raised it, with the success tip first
        // and the exception text second.
        assertEquals("[success: 应用启动日志查询成功。, exception: java.lang.NullPointerException: Cannot invoke \"kd.ebg.egf.common.log.BizLogType"
                + ".getName()\" because the return value of \"kd.ebg.egf.common.log.BizLogType.getEnumByID(String)\" is null]", messages(page));
    }

    @Test
    public void j22CountsBanksAndAccountsAndChartsTheDailyPaymentAmounts() {
        // Marks the one account as having receipts, so the receipt-account count below comes out
        // as 1.
        store("aqap_bank_acnt", "number = '6206000101'", "has_receipt", "1");
        String card = "aqap_index_bank_acnt";
        // The first hyperlink follows row 0's account number, the close returns to the card, and
        // the second hyperlink follows row 1's bank version name; showed lists the pages opened,
        // in that order.
        open(card, "{'hyperlink':'entryentity','field':'acnt_num','row':0}", "{'close':true}",
                "{'hyperlink':'entryentity','field':'bank_version_name','row':1}");
        JSONObject texts = view(card).getJSONObject("texts");
        // Two bank versions, one account and one account with receipts; the three counts are
        // joined with spaces so that one assertion checks all of them.
        assertEquals("2 1 1", texts.getString("bank_version_count") + " " + texts.getString("bank_acnt_count") + " " + texts.getString("receipt_acnt_count"));
        // Per-row counts: the first version holds the one account and the one receipt account, and
        // the second version holds none.
        assertEquals("[NORINCO, BOD_CMP] [1, 0] [1, 0]", column(card, "entryentity.bank_version_id") + " " + column(card, "entryentity.acnt_num") + " "
                + column(card, "entryentity.receipt_acnt_num"));
        // The account hyperlink passes its row's bank_version_id as a parameter, so the opened
        // list holds only that version's account.
        assertEquals("[aqap_bos_templatetree:aqap_bank_acnt {\"bank_version_id\":\"1\"}, bos_list:aqap_bank]", showed(card));
        assertEquals("[6206000101]", column("aqap_bos_templatetree:aqap_bank_acnt", "number"));

        String chart = "aqap_index_pay_amount";
        // The bank info card is opened as well so its counts can be checked next to the chart's;
        // end_date is set twice, first to a two-day range and then to a range 28 days long.
        fire("{'open':'aqap_index_bank_info'}", "{'open':'" + chart + "'}", "{'set':'start_date','value':'2024-06-02'}",
                "{'set':'end_date','value':'2024-06-03'}", "{'set':'end_date','value':'2024-06-30'}");
        assertEquals("2 1", view("aqap_index_bank_info").getJSONObject("texts").getString("bank_version_count") + " "
                + view("aqap_index_bank_info").getJSONObject("texts").getString("bank_acnt_count"));
        JSONObject bars = view(chart).getJSONObject("charts").getJSONObject("histogramchartap");
        // The chart keeps the last range it accepted, two days long: the first day is all zero,
        // and the second day has 2.5 succeeded and 0.8 failed, with nothing in the other states.
        assertEquals("[2024-06-02, 2024-06-03] [0, 2.5] [0, 0.8] [0, 0]", bars.getJSONArray("x").toJavaList(String.class) + " "
                + bars.getJSONArray("交易成功").toJavaList(String.class) + " " + bars.getJSONArray("交易失败").toJavaList(String.class) + " "
                + bars.getJSONArray("其它").toJavaList(String.class));
        // The 28-day end date goes past the seven-day limit, so it only raises this tip and does
        // not redraw the chart.
        assertEquals("[tip: 时间跨度不允许超过7天。]", messages(chart));
    }

    /** The licence detail of the module: the bank versions it lists. */
    private String licensed(String module) {
        // The module code goes into the custom parameter map of the open call rather than into an
        // action string.
        Map<String, Object> params = new HashMap<>();
        params.put("licenseModuleCode", module);
        forms.open("aqap_license_detail", null, null, params);
        return column("aqap_license_detail", "entryentity.bank_version");
    }

    @Test
    public void j23ShowsThatNoLicenceIsHeld() {
        // With no licence file stored, neither module lists any bank version.
        assertEquals("[] []", licensed("aqap") + " " + licensed("note"));
        // A licence row that holds nothing but custom_id is saved, to show that such a row still
        // grants no bank version.
        DynamicObject file = new DynamicObject(new DynamicObjectType("aqap_license_file"));
        file.set("custom_id", "T0001");
        ORM.save(file);
        assertEquals("an old licence file: still none", "[]", licensed("aqap"));
    }

    @Test
    public void j25EditsATransactionDetailExtraFieldUniqueAndAlphanumeric() {
        String page = "aqap_extra_field_edit";
        Map<String, Object> params = new HashMap<>();
        // number joins the bank version id and the field name with '|', the same key format the
        // saved row is looked up by below.
        params.put("number", "NORINCO|remark");
        params.put("bankVersionID", "NORINCO");
        params.put("bankName", "兵工财务有限责任公司");
        params.put("modifier", "admin");
        forms.open(page, null, null, params);
        // Three saves in turn: bank_memo is refused as not alphanumeric because of its underscore,
        // voucher is refused as a duplicate, and memo2 is added; the close then hands the page's
        // result back.
        fire("{'set':'extra_field','value':'bank_memo','row':0}", "{'item':'bar_save'}", "{'set':'extra_field','value':'voucher','row':0}",
                "{'item':'bar_save'}", "{'set':'extra_field','value':'memo2','row':0}", "{'item':'bar_save'}", "{'close':true}");
        assertEquals("[error: 保存失败，扩展字段只能包含字母和数字。, error: 保存失败，扩展字段重复。, tip: 新增成功。]", messages(page));
        // The combo shows detail and the bank version field shows the bank name passed in; the
        // entry keeps only the last value typed.
        assertEquals("detail 兵工财务有限责任公司 [memo2]", value(page, "combofield") + " " + value(page, "bankversion")
                + " " + column(page, "entryentity.extra_field"));
        // Closing after a successful add returns create_success to whatever opened the page.
        assertEquals("create_success", view(page).getString("returned"));
        // The key keeps its bank version part and takes the new field name after the '|'.
        DynamicObject saved = rows("detail_extra_field_r", "number = 'NORINCO|memo2'").get(0);
        // updatename comes from the modifier parameter; description, detail_interface and
        // custom_id are filled in without the test typing them.
        assertEquals("memo2 备注 detail T0001 admin", String.join(" ", saved.getString("extra_field"), saved.getString("description"),
                saved.getString("detail_interface"), saved.getString("custom_id"), saved.getString("updatename")));
        // The edit replaced the row under the old key instead of adding a second row next to it.
        assertEquals(0, rows("detail_extra_field_r", "number = 'NORINCO|remark'").size());
    }

    @Test
    public void j26FiltersReceiptsByBankFrontMachineAccountWithReceiptsAndDate() {
        // has_receipt 1 lets this account be offered in the account filter.
        store("aqap_bank_acnt", "number = '6206000101'", "has_receipt", "1");
        String list = "bos_list:aqap_receipt";
        // Searches by bank version 1, front machine 401 and a five-day range of dates, then opens
        // the account F7 filter, whose query conditions then show up in messages.
        open(list, "{'search':{'bank_version.id':[1],'bank_login.id':[401],'trans_date':['2024-06-01','2024-06-05']}}", "{'filterf7':'acc_no.id'}");
        assertEquals("[R20240603001]", column(list, "number"));
        // The account F7 is narrowed to accounts that have receipts, within the chosen bank
        // version and front machine.
        assertEquals("[filters: [has_receipt = '1', group.id = 1, bank_login.id = 401]]", messages(list));
        JSONObject combos = view(list).getJSONObject("filterCombos");
        // Each combo entry is an id and a number joined by a space.
        assertEquals("[401 NORINCO-1] [501 6206000101]", combos.getJSONArray("bank_login.number").toJavaList(String.class) + " "
                + combos.getJSONArray("acc_no.number").toJavaList(String.class));
        // Clearing has_receipt takes the only account out of the combo; the wider date range with
        // no front machine brings in a second receipt.
        store("aqap_bank_acnt", "number = '6206000101'", "has_receipt", "0");
        fire("{'search':{'bank_version.id':[1],'trans_date':['2024-06-01','2024-06-30']}}");
        assertEquals("an account without receipts is not offered", "[R20240603001, R20240610001] null", column(list, "number") + " "
                + view(list).getJSONObject("filterCombos").getJSONArray("acc_no.number"));
    }
}
