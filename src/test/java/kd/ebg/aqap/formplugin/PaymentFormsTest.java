/*
 * Drives the payment forms over the shipped data: the payment list filtered by account, date,
 * status and batch; the routing rule list and bill with their value dialogs; the payment lock
 * list; and the business log list opened from a payment. The lock test takes locks through
 * CachePayStorage before opening the lock list, so the list and the cache can be checked against
 * each other. Each test then checks the messages, list columns, colours and stored rows.
 */
package kd.ebg.aqap.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import kd.bos.dataentity.entity.DynamicObject;
import kd.ebg.aqap.business.payment.cache.CachePayStorage;

import org.junit.Test;

/** The payment jobs: J17 the payment record query, J18 the routing rules, J19 payment locks, J20 the business log list. */
public class PaymentFormsTest extends FormJobs {

    private static final String PAYMENTS = "bos_list:aqap_bd_paymentinfo";
    /**
     * Search values for bank version 1, account 501 and the whole of June 2024; the tests append
     * other filters to them.
     */
    private static final String JUNE = "'bank_version.id':['1'],'bank_acnt.id':['501'],'trans_date':['2024-06-01','2024-06-30']";

    @Test
    public void j17QueriesAnAccountsPaymentsByDateStatusAndBatch() {
        // The first donothing, fired before any account is chosen, gives a tip. The second, after
        // the June search, adds no message.
        open(PAYMENTS, "{'op':'donothing'}", "{'search':{" + JUNE + "}}", "{'op':'donothing'}");
        assertEquals("[tip: 请选择账号。]", messages(PAYMENTS));
        // Two June payments, FP3 failed and FP2 succeeded, listed in that order.
        assertEquals("[FP3, FP2] [交易失败, 交易成功]", column(PAYMENTS, "batch_seq_id") + " " + column(PAYMENTS, "status_msg"));
        // Cells are coloured by row index: red for failure and green for success, in both the
        // status_msg and back_status columns.
        assertEquals("[0 status_msg #FB2323, 1 status_msg #1BA854, 0 back_status #FB2323, 1 back_status #1BA854]", shown(PAYMENTS, "cellStyles"));
        // The account filter offers account 501, shown as its id and number.
        assertEquals("[501 6206000101]", view(PAYMENTS).getJSONObject("filterCombos").getJSONArray("bank_acnt.number").toJavaList(String.class).toString());

        // Adding status 12 to the June search leaves only FP2.
        fire("{'search':{" + JUNE + ",'status_msg':['12']}}");
        assertEquals("[FP2]", column(PAYMENTS, "batch_seq_id"));
        // The fast filter on batch FP3 narrows the June rows to that batch.
        fire("{'search':{" + JUNE + "},'fast':{'batch_seq_id':['FP3']}}");
        assertEquals("[FP3]", column(PAYMENTS, "batch_seq_id"));
        // The same account has no payments in May.
        fire("{'search':{'bank_version.id':['1'],'bank_acnt.id':['501'],'trans_date':['2024-05-01','2024-05-31']}}");
        assertEquals("[]", column(PAYMENTS, "batch_seq_id"));
    }

    @Test
    public void j18OrdersAndDefinesABanksPaymentRoutingRules() {
        String rules = "bos_list:aqap_pay_rule_config";
        String rule = "aqap_pay_rule_config";
        // New is refused while no bank version is focused. After focusing version 1, norinco-pay-2
        // is moved up twice; the two tips follow.
        open(rules, "{'op':'new'}", "{'focus':'1'}", "{'select':['norinco-pay-2']}", "{'op':'moveup'}", "{'op':'moveup'}");
        assertEquals("[tip: 请选中银行版本，再进行新增操作, tip: 已移动至顶部]", messages(rules));
        // norinco-pay-2 now sorts before norinco-pay-1.
        assertEquals("[norinco-pay-2, norinco-pay-1]", column(rules, "number"));

        // Starts a rule for interface NORINCO_1001 with an amount-below condition in row 0. Its
        // value dialog is confirmed once empty, which gives a tip, and then again with 50000.
        fire("{'op':'new'}", "{'f7':'bd_interface'}", "{'select':['NORINCO_1001']}", "{'ok':true}", "{'item':'newentry'}", "{'item':'newentry'}",
                "{'set':'key','value':'amount','row':0}", "{'set':'condition','value':'<','row':0}", "{'rows':'aqap_pay_rule','select':[0]}",
                "{'click':'value'}", "{'click':'btnok'}", "{'set':'amount','value':'50000'}", "{'click':'btnok'}");
        // The condition combo offers five comparison operators.
        assertEquals("[=, >, >=, <, <=]", view(rule).getJSONObject("combos").getJSONArray("condition").toJavaList(String.class).toString());
        // Row 1 matches currency equal to a currency picked through the value dialog's picker; the
        // rule is then saved and the list refreshed.
        fire("{'item':'newentry'}", "{'set':'key','value':'currency','row':1}", "{'set':'condition','value':'=','row':1}",
                "{'rows':'aqap_pay_rule','select':[1]}", "{'click':'value'}", "{'f7':'currency'}", "{'select':['CNY']}", "{'ok':true}",
                "{'click':'btnok'}", "{'item':'bar_save'}", "{'close':true}", "{'op':'refresh'}");
        // The interface picker is filtered to the bank's pay interfaces, and its tree to the bank
        // NORINCO.
        assertEquals("the picker offers the bank's pay interfaces", "[group.number = 'NORINCO' and (biz_type.number = 'pay'), tree: number = 'NORINCO']",
                view(rule).getJSONArray("forms").getJSONObject(0).getJSONArray("filters").toJavaList(String.class).toString());
        assertEquals("[tip: 分录行字段:【匹配字段】【条件】【值】为空]", messages(rule));
        // The empty-value tip comes from the value dialog form, not from the rule bill.
        assertEquals("[tip: 当前配置参数值为空]", messages("aqap_pay_rule_value"));
        // The new rule takes sort number 3, after the two existing rules.
        DynamicObject saved = rows(rule, "sort_num = 3").get(0);
        // The rule number is generated with the norinco-pay- prefix.
        assertTrue(saved.getString("number"), saved.getString("number").startsWith("norinco-pay-"));
        DynamicObject condition = saved.getDynamicObjectCollection("aqap_pay_rule").get(0);
        assertEquals("amount < 50000", condition.getString("key") + " " + condition.getString("condition") + " " + condition.getString("value"));
        DynamicObject currency = saved.getDynamicObjectCollection("aqap_pay_rule").get(1);
        assertEquals("a currency picked from the list", "currency = CNY",
                currency.getString("key") + " " + currency.getString("condition") + " " + currency.getString("value"));
        // The refreshed list shows the new rule last, after the two moved rules.
        assertEquals("[norinco-pay-2, norinco-pay-1, " + saved.getString("number") + "]", column(rules, "number"));
    }

    @Test
    public void j19ReleasesTheSelectedPaymentLocks() {
        // Takes payment locks for FP1-1 and FP9-1, which the lock list shows with the eb_pay_
        // prefix.
        CachePayStorage.checkRepeat("FP1-1");
        CachePayStorage.checkRepeat("FP9-1");
        String locks = "bos_list:aqap_payment_lock";
        // Deletes only the FP1-1 lock row.
        open(locks, "{'select':['eb_pay_FP1-1']}", "{'op':'delete'}");
        assertFalse("released", CachePayStorage.checkSubmitRepeat("FP1-1"));
        assertTrue("still held", CachePayStorage.checkSubmitRepeat("FP9-1"));
        // Only FP9-1 is still listed, and the list hides its new button.
        assertEquals("[eb_pay_FP9-1] [tblnew]", column(locks, "number") + " " + shown(locks, "hidden"));
        // Releases the lock this test left behind.
        CachePayStorage.release("FP9-1");
    }

    @Test
    public void j20ListsTheBusinessLogsOfAPaymentAndOpensOne() {
        String logs = "bos_list:aqap_new_log";
        // Opens the log list for payment 1001, then opens logs 1802 and 1801 in turn from it.
        open(PAYMENTS, "{'search':{" + JUNE + "}}", "{'select':['1001']}", "{'op':'searchlog'}", "{'select':['1802']}", "{'op':'donothing'}",
                "{'select':['1801']}", "{'op':'donothing'}");
        // Only the two logs of payment 1001 are listed, with their business names.
        assertEquals("the payment's logs only", "[1801, 1802] [pay, queryPay]", column(logs, "id") + " " + column(logs, "biz_name"));
        // Each log opens the detail form for its business, with the log id as a parameter:
        // queryPay logs use the query detail form and pay logs the plain one.
        assertEquals("[aqap_log_detail_query {\"log_id\":1802}, aqap_log_detail {\"log_id\":1801}]", showed(logs));
        // Opening the log list directly, without a payment, lists every log, 1803 included.
        fire("{'open':'bos_list:aqap_new_log'}");
        assertEquals("without a payment, all logs", "[1801, 1802, 1803]", column(logs, "id"));
    }
}
