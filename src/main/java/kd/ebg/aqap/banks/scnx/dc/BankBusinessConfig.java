/*
 * Declares this channel's configurable properties: the inherited additional items plus one
 * clickable-text item keyed detail_note_select, which chooses where the transaction detail summary
 * is taken from. It also offers allocation-and-pay as the only linked payment configuration.
 */
package kd.ebg.aqap.banks.scnx.dc;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.LinkPayConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * Built once as a static constant, so every call to getAllPropertyConfigItems appends this
     * same instance.
     */
    private static final PropertyConfigItem SCNX_DC_DetailDesc = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_1","ebg-aqap-banks-scnx-dc"))
            .mlDesc(new MultiLangEnumBridge("交易明细摘要取值","BankBusinessConfig_1","ebg-aqap-banks-scnx-dc"))
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .build();

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The three false flags go unchanged to the inherited builder. The list it returns is then
        // extended in place, so it must be mutable.
        List<PropertyConfigItem> lists = getBankAddtionalPropertyConfigItems(false, false, false);
        lists.addAll(Lists.newArrayList(SCNX_DC_DetailDesc));
        return lists;
    }

    public List<LinkPayConfig> getLinkPayConfigs() {
        return Lists.newArrayList(LinkPayConfig.ALLOCATION_AND_PAY);
    }

}
