/*
 * Declares this bank channel's own settings. The first is a required pay option that controls
 * whether a KD mark is added to payment summaries. The second is a detail option naming where the
 * transaction summary is taken from. Both items are static and built once. They are appended after
 * the common items when the framework asks for the full list, and isAddKDFlagToPay lets payment
 * code read the configured value directly.
 */
package kd.ebg.aqap.banks.cdcb.cms;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBusinessConfig extends BankPropertyConfig {
    /**
     * The offered values come from the shared false/true lists, so the stored value is one of
     * those English strings and is read back as a boolean.
     */
    private static final PropertyConfigItem isAddKDFlagToPay = PropertyConfigItem.builder()
            .key("isAddKDFlagToPay")
            .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBusinessConfig_0", "ebg-aqap-banks-cdcb-cms"))
            .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("支付是否需要进行KD标记(用于智能对账和识别金蝶的付款，影响:电子回单摘要会附带KD标记，付款摘要长度增加):", "BankBusinessConfig_1", "ebg-aqap-banks-cdcb-cms"), new MultiLangEnumBridge("1)否 ：摘要不加入KD标记，默认方式", "BankBusinessConfig_2", "ebg-aqap-banks-cdcb-cms"), new MultiLangEnumBridge("2)是 ：摘要加入KD标记", "BankBusinessConfig_3", "ebg-aqap-banks-cdcb-cms")))
            .mlSourceNames(mlFalseTrueCN)
            .sourceValues(falseTrueEN) // English
            .defaultValues(defaultTrue)
            .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
            .mustInput(true)
            .build();


    /**
     * This value is entered by clicking rather than chosen from a list, and it holds "summary"
     * when nothing is configured.
     */
    private static final PropertyConfigItem DETAIL_EXP = PropertyConfigItem.builder()
            .key("detail_note_select")
            .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_4", "ebg-aqap-banks-cdcb-cms"))
            .mlDesc(new MultiLangEnumBridge("交易明细摘要取值", "BankBusinessConfig_4", "ebg-aqap-banks-cdcb-cms"))
            .type(BankPropertyConfigType.BAL_DETAIL_PARAM.getName())
            .inputType(ConfigInputType.CLICK_TEXT.getInputType())
            .defaultValues(Lists.newArrayList("summary"))
            .build();


    public BankBusinessConfig() {
        super();

    }


    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // Starts from the framework's additional items and appends the two items declared here, so
        // they come after the common ones.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(false, false, false);
        list.addAll(Lists.newArrayList(
                isAddKDFlagToPay, DETAIL_EXP
        ));
        return list;
    }

    public static boolean isAddKDFlagToPay() {
        return isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

}
