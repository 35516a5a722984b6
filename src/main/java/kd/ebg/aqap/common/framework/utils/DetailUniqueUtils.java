/*
 * Builds a unique key for a bank transaction detail and stores it on DetailInfo. Raw detail data,
 * either an XML element or a pair of delimited header and value strings, is first flattened into a
 * JSON map of field name to value. The bank version's detail unique rule, a map of field name to
 * type, then drives the key: each rule entry adds its formatted value, or the account number for
 * "accNo", followed by '|', and the trailing separator is removed. The bank version's detail
 * unique version is stored alongside the key. The class holds no per-call state; getInstance
 * lazily creates one shared instance under synchronization.
 */
package kd.ebg.aqap.common.framework.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.constant.DetailUniqueTypeEnum;
import kd.ebg.aqap.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.aqap.common.utils.BankUniqueSeqUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.utils.JsonUtil;
import kd.ebg.egf.common.utils.string.StringUtils;

import org.jdom2.Element;
import org.springframework.util.CollectionUtils;

public class DetailUniqueUtils {

    private static DetailUniqueUtils util;

    public static synchronized DetailUniqueUtils getInstance() {

        if (util == null) {
            util = new DetailUniqueUtils();
        }
        return util;
    }

    /**
     * Flattens the XML element to JSON, then builds the key using the bank version from the
     * current EBContext.
     */
    public void buildDetailUniqueSeq(Element element, String accNo, DetailInfo detailInfo) {

        String jsonStr = getDetailJsonWithStructuredData(element);
        buildDetailUniqueSeq(accNo, jsonStr, detailInfo);
    }

    /**
     * Delimited form: base holds the field names and content the values, both split on the same
     * separator.
     */
    public void buildDetailUniqueSeq(String base, String content, String spliter, String accNo, DetailInfo detailInfo) {
        String jsonStr = getDetailJsonWithNonStructuredData(base, content, spliter);
        buildDetailUniqueSeq(accNo, jsonStr, detailInfo);
    }


    /**
     * @param element 结构明细码单报文
     * @return 将结构明细码单报文 转json
     */
    public String getDetailJsonWithStructuredData(Element element) {
        // Only direct children are read, with trimmed text; two children with the same name both
        // resolve to the first one's text. A null element yields the JSON of an empty map.
        Map<String, String> jsonMap = new HashMap<>();
        if (element != null) {
            List children = element.getChildren();
            for (int i = 0; i < children.size(); i++) {
                Element node = (Element) children.get(i);
                jsonMap.put(node.getName(), element.getChildTextTrim(node.getName()));
            }
        }
        return JsonUtil.toJson(jsonMap);
    }

    /**
     * @param base    码单属性 公共部分 比如 base 可以设置 TransDt|TransSerialNo|SendBank|RecvBank|TransAmt|BBT
     * @param content 具体值 如 content:20171114|135091|工商总行|北京分行营业部|200|02
     * @param spliter 分割符
     * @return 将非结构明细码单报文 转json
     */
    public String getDetailJsonWithNonStructuredData(String base, String content, String spliter) {
        Map<String, String> jsonMap = new HashMap<>();
        if (StringUtils.isNotEmpty(base) && StringUtils.isNotEmpty(content)) {
            // Pattern.quote makes the separator literal; an unquoted "|" would be read as a regex
            // alternation and split between every character.
            String[] BaseAttr = base.split(Pattern.quote(spliter));
            // Limit -1 keeps trailing empty values, so base "A|B|C" with content "1||" gives A=1,
            // B="", C="". Missing values become "" and extra values are ignored.
            String[] items = content.split(Pattern.quote(spliter), -1);
            for (int i = 0; i < BaseAttr.length; i++) {
                jsonMap.put(BaseAttr[i], i < items.length ? items[i] : "");
            }

        }
        return JsonUtil.toJson(jsonMap);
    }

    public void buildDetailUniqueSeq(String accNo, String jsonStr, DetailInfo detailInfo) {
        // The bank version comes from EBContext here, while the list and single-record overloads
        // read it from DetailInfo.
        String bankVersionId = EBContext.getContext().getBankVersionID();
        BankMetaDataCollector impl = BankBundleManager.getInstance().getBankMetaDataCollectorImpl(bankVersionId);
        Map<String, String> map = impl.getDetailUniqueRule();
        // With no rule, DetailInfo is left untouched: it gets neither a key nor a version.
        if (map == null || map.isEmpty()) {

            return;
        }
        StringBuilder uniqueSeq = new StringBuilder();
        Map<String, Object> jsonMap = JsonUtil.fromJson(jsonStr, Map.class);
        // Key segments follow the rule map's iteration order, so keys built from the same rule
        // line up field by field.
        for (Map.Entry<String, String> entryKey : map.entrySet()) {

            if ("accNo".equals(entryKey.getKey())) {
                uniqueSeq.append(accNo);
            } else if (jsonMap.containsKey(entryKey.getKey())) {
                String value = jsonMap.get(entryKey.getKey()).toString();
                uniqueSeq.append(getDataFormat(entryKey.getValue(), value));
            }
            uniqueSeq.append('|');
        }
        String unique = uniqueSeq.toString();
        // Drops the final '|'. The rule is non-empty at this point, so at least one separator is
        // always present.
        unique = unique.substring(0, unique.length() - 1);
        detailInfo.setUniqueSeq(unique);
        String detailUniqueVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId).getDetailUniqueVersion();
        detailInfo.setUniqueVersion(detailUniqueVersion);
    }

    /**
     * The bank version, rule and unique version are taken from the first element and applied to
     * every element, so the list is expected to share one bank version.
     */
    public void buildDetailUniqueSeq(List<DetailInfo> detailInfos) {
        StringBuilder uniqueSeq;
        Map<String, Object> jsonMap;
        String jsonStr;
        if (CollectionUtils.isEmpty(detailInfos)) {
            return;
        }
        DetailInfo detailInfo1 = detailInfos.get(0);
        String bankVersionId = detailInfo1.getBankVersionID();

        BankMetaDataCollector impl = BankBundleManager.getInstance().getBankMetaDataCollectorImpl(bankVersionId);
        Map<String, String> map = impl.getDetailUniqueRule();
        if (map == null || map.isEmpty()) {
            return;
        }
        String detailUniqueVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId).getDetailUniqueVersion();
        for (DetailInfo detailInfo : detailInfos) {
            uniqueSeq = new StringBuilder();
            jsonStr = detailInfo.getJsonMap();
            // An empty jsonMap aborts the whole batch with a service exception, and elements
            // processed before it keep their new keys.
            if (StringUtils.isEmpty(jsonStr)) {
                throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易明细主键构建失败，当前银行插件jsonMap值为空，请联系管理员", "DetailUniqueUtils_0", "ebg-aqap-common"));
            }
            jsonMap = JsonUtil.fromJson(jsonStr, Map.class);
            for (Map.Entry<String, String> entryKey : map.entrySet()) {

                if ("accNo".equals(entryKey.getKey())) {
                    uniqueSeq.append(detailInfo.getAccNo());
                } else if (jsonMap.containsKey(entryKey.getKey())) {
                    String value = jsonMap.get(entryKey.getKey()).toString();
                    uniqueSeq.append(getDataFormat(entryKey.getValue(), value));
                }
                uniqueSeq.append('|');
            }
            String unique = uniqueSeq.toString();
            unique = unique.substring(0, unique.length() - 1);
            detailInfo.setUniqueSeq(unique);
            detailInfo.setUniqueVersion(detailUniqueVersion);
        }

    }

    // 单条数据
    public void buildDetailUniqueSeq(DetailInfo detailInfo) {
        String bankVersionId = detailInfo.getBankVersionID();

        BankMetaDataCollector impl = BankBundleManager.getInstance().getBankMetaDataCollectorImpl(bankVersionId);
        Map<String, String> map = impl.getDetailUniqueRule();
        if (map == null || map.isEmpty()) {
            return;
        }
        StringBuilder uniqueSeq = new StringBuilder();

        String jsonStr = detailInfo.getJsonMap();
        if (StringUtils.isEmpty(jsonStr)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("交易明细主键构建失败，当前银行插件jsonMap值为空，请联系管理员", "DetailUniqueUtils_0", "ebg-aqap-common"));
        }
        Map<String, Object> jsonMap = JsonUtil.fromJson(jsonStr, Map.class);

        for (Map.Entry<String, String> entryKey : map.entrySet()) {

            if ("accNo".equals(entryKey.getKey())) {
                uniqueSeq.append(detailInfo.getAccNo());
            } else if (jsonMap.containsKey(entryKey.getKey())) {
                String value = jsonMap.get(entryKey.getKey()).toString();
                uniqueSeq.append(getDataFormat(entryKey.getValue(), value));
            }
            uniqueSeq.append('|');
        }
        String unique = uniqueSeq.toString();
        unique = unique.substring(0, unique.length() - 1);
        detailInfo.setUniqueSeq(unique);
        String detailUniqueVersion = BankBundleManager.getInstance().getBankVersionInfo(bankVersionId).getDetailUniqueVersion();
        detailInfo.setUniqueVersion(detailUniqueVersion);

    }

    /**
     * Normalizes one value by its rule type; an empty or null value becomes "", and an unknown
     * type returns the value unchanged.
     */
    public static String getDataFormat(String type, String value) {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        if (DetailUniqueTypeEnum.STRING.getType().equals(type)) {
            return value;
        } else if (DetailUniqueTypeEnum.TIMESTAMP.getType().equals(type)) {
            // Timestamps are cut to 19 characters before stripping '-', '.' and ' ', so
            // "2022-04-22-09.22.55.274359" becomes "20220422092255". Colons are kept: "2022-04-22
            // 09:22:55" becomes "2022042209:22:55".
            if (value.length() > 19) {
                value = value.substring(0, 19);
            }
            return value.replace("-", "").replace(".", "").replace(" ", "");
        } else if (DetailUniqueTypeEnum.BIGDECIMAL.getType().equals(type)) {
            return BankUniqueSeqUtil.parseNumber(value);
        }

        return value;
    }

    public static void main(String[] args) {

        System.out.println(getDataFormat(DetailUniqueTypeEnum.TIMESTAMP.getType(), "2022-04-22-09.22.55.274359"));

    }
}
