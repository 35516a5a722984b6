/*
 * Builds a receipt-matching key for a transaction detail row. The two getDetailJson methods turn a
 * bank's XML element or delimited text into a flat JSON field map. getReceiptNo takes the bank
 * version from EBContext and loads the rule map, from a five-minute cache or through getMatchRule.
 * It then swaps each rule field for the matching value from that JSON and joins the values in the
 * order set by baseMatchRule. getMatchRule starts from the bank plugin's "default" rule, and a
 * database record numbered "define" can replace both the order and the field mappings.
 */
package kd.ebg.aqap.common.framework.match;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;

/**
 * 制定发送给前置生成唯一标识明细数据的匹配规则
 **/
public class MatchRule {

    private static final String entity = "receipt_bd_match_rule";

    private static final String properties = "id,number,name,match_rule,bank_version";

    private static final String match_param_entity = "receipt_bd_match_param";

    private static final String match_param_properties = "number,name,detail_param,receipt_param,ref_id";

    private static MatchRule instance;

    public static synchronized MatchRule getInstance() {
        if (instance == null) {
            instance = new MatchRule();
        }
        return instance;
    }

    /**
     * 将XML元素的子节点转换为明细JSON
     */
    public String getDetailJsonWithStructuredData(Element element) {
        Map<String, String> jsonMap = new HashMap<>(16);
        if (element != null) {
            List children = element.getChildren();
            for (int i = 0; i < children.size(); i++) {
                Element node = (Element) children.get(i);
                // Duplicate child names collapse into one key, and getChildTextTrim reads the
                // first child of that name, so the key holds the first child's text.
                jsonMap.put(node.getName(), element.getChildTextTrim(node.getName()));
            }
        }
        return JsonUtil.toJson(jsonMap);
    }

    /**
     * 按分隔符将字段名与字段值一一对应，转换为明细JSON
     */
    public String getDetailJsonWithNonStructuredData(String base, String content, String spliter) {
        Map<String, String> jsonMap = new HashMap<>(16);
        if (StringUtils.isNotEmpty(base) && StringUtils.isNotEmpty(content)) {
            String[] BaseAttr = StringUtils.split(base, spliter);
            String[] items = StringUtils.split(content, spliter);
            for (int i = 0; i < BaseAttr.length; i++) {
                // The field names drive the loop. With base "a|b|c", content "1|2" and spliter
                // "|", the result is {a:1, b:2, c:""}, and content values beyond the last name are
                // dropped.
                jsonMap.put(BaseAttr[i], i < items.length ? items[i] : "");
            }
        }
        return JsonUtil.toJson(jsonMap);
    }

    /**
     * 获取回单号方法
     */
    public String getReceiptNo(String accNo, String transDate, String jsonStr) {
        String bankVersionId = EBContext.getContext().getBankVersionID();
        Map<String, String> matchRuleMap;
        try {
            String cacheRuleKey = String.format("%s_match_rule", bankVersionId);
            String matchRuleMapJsonStr = CosmicCache.get(cacheRuleKey);
            if (StringUtils.isNotEmpty(matchRuleMapJsonStr)) {
                matchRuleMap = JsonUtil.fromJson(matchRuleMapJsonStr, Map.class);
            } else {
                matchRuleMap = getMatchRule(bankVersionId);
                // The rule map is cached before the loop below overwrites its values, so the cache
                // holds field names rather than one detail's values.
                CosmicCache.putIfAbsentWithExpire(cacheRuleKey, JsonUtil.toJson(matchRuleMap), 5, TimeUnit.MINUTES);
            }
        } catch (Exception e) {
            // Any cache or parse failure rebuilds the rules directly from getMatchRule and skips
            // caching.
            matchRuleMap = getMatchRule(bankVersionId);
        }
        Map<String, Object> jsonMap = JsonUtil.fromJson(jsonStr, Map.class);
        // Each rule value names a field in the detail JSON and is replaced by that field's value.
        // accNo and transDate take the method arguments, baseMatchRule is left as the template,
        // and an unmatched field becomes "e".
        for (Map.Entry<String, String> entry : matchRuleMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase("accNo")) {
                matchRuleMap.put(entry.getKey(), accNo);
                continue;
            }
            if (entry.getKey().equalsIgnoreCase("transDate")) {
                matchRuleMap.put(entry.getKey(), transDate);
                continue;
            }
            if (entry.getKey().equalsIgnoreCase("baseMatchRule")) {
                continue;
            }
            if (jsonMap.containsKey(entry.getValue())) {
                matchRuleMap.put(entry.getKey(), jsonMap.get(entry.getValue()).toString());
                continue;
            }
            matchRuleMap.put(entry.getKey(), "e");
        }
        String receiptNo = "";
        String baseMatchRule = matchRuleMap.get("baseMatchRule");
        if (StringUtils.isNotEmpty(baseMatchRule)) {
            StringBuilder sb = new StringBuilder();
            // For example, baseMatchRule "accNo-transDate-Amount" with accNo "A1", transDate "T1"
            // and Amount mapped to a field holding 10.5 yields "A1-T1-10.5". An item with no value
            // contributes "e".
            String[] baseMatchRules = baseMatchRule.split("-");
            for (String item : baseMatchRules) {
                String value = matchRuleMap.get(item);
                if (StringUtils.isEmpty(value)) {
                    value = "e";
                }
                sb.append(value).append('-');
            }
            receiptNo = sb.toString();
            receiptNo = receiptNo.substring(0, receiptNo.length() - 1);
        }

        if (receiptNo.length() > 255) {
            receiptNo = receiptNo.substring(0, 255);
        }
        return receiptNo;
    }

    /**
     * 获取配置的匹配规则,如果未配置则返回默认值
     */
    private Map<String, String> getMatchRule(String bankVersion) {
        BankMetaDataCollector impl = BankBundleManager.getInstance().getBankMetaDataCollectorImpl(bankVersion);
        // The bank plugin's "default" entry supplies the starting field mappings, and the database
        // rows below can override them key by key.
        Map<String, String> matchRuleMap = impl.getDetailNoRule().get("default");
        // This order is used unless a "define" rule record exists for this bank version.
        String baseMatchRule = "accNo-oppAccNo-transDate-Amount-cdFlag-serialNo";
        QFilter filter;
        // 1、加载基础数据配置
        filter = QFilter.of("bank_version=? and number=?", bankVersion, "define");
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
                entity,
                properties,
                filter.toArray());
        // 2、匹配规则设置为数据库配置的，子表条目同步到matchRuleMap
        if (dynamicObject != null) {
            String refId = dynamicObject.getString("id");
            baseMatchRule = dynamicObject.getString("match_rule");
            filter = QFilter.of("ref_id = ?", refId);
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query(
                    match_param_entity,
                    match_param_properties,
                    filter.toArray());
            // Each child row maps its number (the rule key) to detail_param (the detail JSON
            // field), overwriting any default with the same key.
            if (dynamicObjects != null && !dynamicObjects.isEmpty()) {
                for (int i = 0; i < dynamicObjects.size(); i++) {
                    String matchParam = dynamicObjects.get(i).getString("number");
                    String detailParam = dynamicObjects.get(i).getString("detail_param");
                    matchRuleMap.put(matchParam, detailParam);
                }
            }
        }
        // 3、匹配规则加载到matchRuleMap中，方便后续处理
        matchRuleMap.put("baseMatchRule", baseMatchRule);
        // The returned map carries the order template under the reserved key baseMatchRule, which
        // is why getReceiptNo skips that key when substituting values.
        return matchRuleMap;
    }
}
