/*
 * Drives the keyword forms: the per-bank same-bank keyword bill opened from the bank tree, the
 * user purpose keyword list with its add dialog, the mapping of purpose keywords to a bank's
 * purpose text, and the bank interface list. Each test fires a sequence of events whose accepted
 * and refused steps leave tips in order. The test then checks those tips, the lists, and the
 * stored rows or the keyword service.
 */
package kd.ebg.aqap.formplugin;

import static org.junit.Assert.assertEquals;

import kd.ebg.egf.common.framework.service.keywords.BankKeyWordsService;

import org.junit.Test;

/** J15 the same-bank name keywords and J16 the purpose keywords with their per-bank mapping. */
public class KeywordFormsTest extends FormJobs {

    @Test
    public void j15KeepsABanksSameBankKeywordsUniqueAndPlain() {
        String bill = "aqap_bank_same_word_bill";
        // The first open_same_banktab without a focused tree node gives a tip. After focusing node
        // 1, the new row 1 is tried three times: 兵工#财务 is refused for its '#', 兵工财务 is refused
        // because row 0 already holds it, and 北方工业财务 saves.
        open("aqap_bos_templatetree:aqap_bank_login", "{'op':'open_same_banktab'}", "{'focus':'1'}", "{'op':'open_same_banktab'}",
                "{'item':'newentry'}", "{'set':'bank_key','value':'兵工#财务','row':1}", "{'item':'bar_save'}",
                "{'set':'bank_key','value':'兵工财务','row':1}", "{'item':'bar_save'}", "{'set':'bank_key','value':'北方工业财务','row':1}",
                "{'item':'bar_save'}");
        assertEquals("[tip: 请在左侧选择对应的银行节点。]", messages("aqap_bos_templatetree:aqap_bank_login"));
        // The special-character tip ends with a carriage return and newline, so the expected text
        // includes them.
        assertEquals("[tip: 关键字名称不能包含特殊字符，关键字：兵工#财务。\r\n, tip: 关键字：兵工财务不是唯一，不能出现重复的关键字。]", messages(bill));
        // The bill shows bank NORINCO and, in its entry rows, the existing keyword followed by the
        // new one.
        assertEquals("NORINCO 兵工财务有限责任公司 [兵工财务, 北方工业财务]", value(bill, "bank_number") + " " + value(bill, "bank_name") + " "
                + column(bill, "entryentity.bank_key"));
        // The keyword service returns the same two keywords for NORINCO, matching the saved bill.
        assertEquals("[兵工财务, 北方工业财务]", BankKeyWordsService.getInstance().getKeyWords("NORINCO").toString());
    }

    @Test
    public void j16AddsUserPurposeKeywordsAndMapsThemToABanksPurposeText() {
        String keywords = "bos_list:aqap_use_keyword";
        // Adding 工资 is refused as a duplicate; 差旅, with a description, is saved; then the add
        // dialog closes.
        open(keywords, "{'op':'add_use_keyword'}", "{'set':'keyword','value':'工资'}", "{'item':'bar_save'}", "{'set':'keyword','value':'差旅'}",
                "{'set':'desc','value':'差旅费'}", "{'item':'bar_save'}", "{'close':true}");
        // The duplicate tip belongs to the add dialog form, use_key_word_add, not to the list.
        assertEquals("[tip: 已存在相同的用途关键字。]", messages("use_key_word_add"));
        assertEquals("[工资, 差旅, 报销]", column(keywords, "use_keyword"));
        // Deleting 工资 is refused as preset data, while the newly added 差旅 is deleted, leaving 工资
        // and 报销 as the next asserts check.
        fire("{'select':['工资']}", "{'op':'delete'}", "{'select':['差旅']}", "{'op':'delete'}");
        assertEquals("[tip: 预置用途关键字，不允许删除。]", messages(keywords));
        assertEquals("[工资, 报销]", column(keywords, "use_keyword"));

        String mappings = "bos_list:aqap_use_keyword_mapping";
        String mapping = "aqap_use_keyword_mapping";
        // Creates mappings for two purpose keywords under the pay interface; one of the saves is
        // refused as a duplicate mapping. The preset row 1301 cannot be deleted, and setting it as
        // default gives a tip.
        open(mappings, "{'focus':'1'}", "{'op':'new'}", "{'f7':'interface'}", "{'select':['pay']}", "{'ok':true}",
                "{'set':'use_key_word','value':1101}", "{'set':'bank_key_word','value':'工资'}", "{'item':'bar_save'}",
                "{'set':'use_key_word','value':1102}", "{'set':'bank_key_word','value':'报销款'}", "{'item':'bar_save'}", "{'close':true}",
                "{'op':'refresh'}", "{'select':['1301']}", "{'op':'delete'}", "{'op':'setdefaultuse'}");
        // The interface picker is filtered to the focused bank's number; double quotes are removed
        // before comparing.
        assertEquals("[bank.number = 'NORINCO']", view(mapping).getJSONArray("forms").getJSONObject(0).getString("filters").replace("\"", ""));
        assertEquals("useCN A", value(mapping, "usename") + " " + value(mapping, "status"));
        assertEquals("[tip: 已存在相同的银行用途映射。]", messages(mapping));
        assertEquals("[工资, 报销款] [0, 1]", column(mappings, "bank_key_word") + " " + column(mappings, "type"));
        // The id of the 报销款 mapping is read from the store, because it is generated at save time.
        String id = String.valueOf(rows("aqap_use_keyword_mapping", "bank_key_word = '报销款'").get(0).getPkValue());
        // The new mapping is set as default and then as fixed. Setting 1301 as fixed afterwards is
        // refused, since a fixed one now exists. Through these steps the two rows' types change
        // from [0, 1] to [1, 2].
        fire("{'select':['" + id + "']}", "{'op':'setdefaultuse'}", "{'op':'setfixuse'}", "{'select':['1301']}", "{'op':'setfixuse'}");
        // All tips from the mapping list, across both event sequences, in the order they were
        // fired.
        assertEquals("[tip: 预置数据不能删除。, tip: 该行记录为默认用途，无需设置。, success: 设置为默认用途成功。, success: 设置为固定用途成功。, "
                + "tip: 已存在固定用途，请先将其取消。]", messages(mappings));
        assertEquals("[1, 2]", column(mappings, "type"));

        // The same bank and interface pay is refused as already present; switching the interface
        // to queryPay saves.
        open("bos_list:aqap_bank_interface", "{'op':'new'}", "{'set':'bank','value':1}", "{'set':'interface','value':'pay'}", "{'item':'bar_save'}",
                "{'set':'interface','value':'queryPay'}", "{'item':'bar_save'}");
        assertEquals("[tip: 该银行接口已经存在，不能重复添加。]", messages("aqap_bank_interface"));
        // The saved interface row takes its number from the interface, with status C and enable 1.
        assertEquals("queryPay C 1", String.join(" ", rows("aqap_bank_interface", "interface = 'queryPay'").get(0).getString("number"),
                rows("aqap_bank_interface", "interface = 'queryPay'").get(0).getString("status"),
                rows("aqap_bank_interface", "interface = 'queryPay'").get(0).getString("enable")));
    }
}
