package kd.ebg.aqap.common.framework.services.usekeyword;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 用途关键字映射（实体 aqap_use_mapping：custom_id 租户，group 银行版本，interface 银行接口，use_key_word 用途关键字，
 * bank_key_word 银行用途映射值）
 */
public class UseKeyWordService {

    /**
     * 付款用途中含有该租户、银行版本、接口下某个用途关键字时取其银行用途映射值，否则取缺省值
     */
    public static String getUseByKey(String customId, String explanation, String interfaceName, String defaultUse, String bankVersionId) {
        if (StringUtils.isEmpty(explanation)) {
            return defaultUse;
        }
        QFilter filter = QFilter.of("custom_id=? and group.number=? and interface.interface=?", customId, bankVersionId, interfaceName);
        for (DynamicObject row : QueryServiceHelper.query("aqap_use_mapping", "use_key_word.use_keyword,bank_key_word", filter.toArray())) {
            String keyword = row.getString("use_key_word.use_keyword");
            if (StringUtils.isNotEmpty(keyword) && explanation.contains(keyword)) {
                return row.getString("bank_key_word");
            }
        }
        return defaultUse;
    }
}
