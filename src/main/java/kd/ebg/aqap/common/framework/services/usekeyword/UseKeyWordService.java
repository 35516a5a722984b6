/*
 * Chooses the bank's purpose value for a payment from the enabled mappings of one tenant, bank
 * version and interface in aqap_use_keyword_mapping. A fixed mapping wins first, then the first
 * keyword found in the explanation, then a default mapping, and finally the caller's defaultUse.
 */
package kd.ebg.aqap.common.framework.services.usekeyword;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 银行用途映射（实体 aqap_use_keyword_mapping：custom_id 租户，group 银行版本，interface 银行接口（.interface 接口名），
 * use_key_word 用途关键字（.use_keyword），bank_key_word 银行用途映射值，type 0 默认用途 / 1 普通 / 2 固定用途，enable）
 */
public class UseKeyWordService {

    private static final String ENTITY = "aqap_use_keyword_mapping";
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_FIX = 2;

    /**
     * 按付款说明取银行接口的用途值：有固定用途取固定用途；否则取说明中含其关键字的映射；
     * 否则取默认用途；都没有时为 defaultUse
     */
    public static String getUseByKey(String customId, String explanation, String interfaceName, String defaultUse,
                                     String bankVersionId) {
        // All enabled mappings are fetched in one query and scanned in memory; enable is compared
        // with the string "1".
        DynamicObjectCollection mappings = QueryServiceHelper.query(ENTITY, "type,bank_key_word,use_key_word.use_keyword",
                QFilter.of("custom_id=? and group.number=? and interface.interface=? and enable=?", customId, bankVersionId,
                        interfaceName, "1").toArray());
        String use = null;
        for (DynamicObject mapping : mappings) {
            // A fixed mapping returns at once, even when an earlier row already matched a keyword.
            if (mapping.getInt("type") == TYPE_FIX) {
                return mapping.getString("bank_key_word");
            }
            String keyword = mapping.getString("use_key_word.use_keyword");
            // Only the first matching keyword is kept, and empty keywords or a null explanation
            // never match. For example, with keywords wage and bonus, the explanation "year-end
            // bonus" picks the bonus mapping.
            if (use == null && !StringUtils.isEmpty(keyword) && explanation != null && explanation.contains(keyword)) {
                use = mapping.getString("bank_key_word");
            }
        }
        if (use != null) {
            return use;
        }
        // A second pass is needed because a default row may come before a fixed or keyword row in
        // the result.
        for (DynamicObject mapping : mappings) {
            if (mapping.getInt("type") == TYPE_DEFAULT) {
                return mapping.getString("bank_key_word");
            }
        }
        return defaultUse;
    }
}
