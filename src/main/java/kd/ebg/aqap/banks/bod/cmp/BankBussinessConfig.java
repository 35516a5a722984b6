/*
 * Defines the bank-specific property items for the BOD_CMP version and hands them to the
 * framework. getAllPropertyConfigItems adds two items to the base additional items: a
 * detail-summary selection item and a required true/false pay flag. The static isAddKDFlagToPay
 * lets payment code read that flag's current value without building a config instance.
 */
package kd.ebg.aqap.banks.bod.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfigType;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.constant.ConfigInputType;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class BankBussinessConfig extends BankPropertyConfig {

    /**
     * Click-text item keyed "detail_note_select". Its name and description use the same resource
     * key, so both show the same text. Unlike the pay flag, it sets no source values, default,
     * required flag or type.
     */
    private static final PropertyConfigItem BOD_CMP_DetailDesc =
            PropertyConfigItem.builder()
                    .key("detail_note_select")
                    .mlName(new MultiLangEnumBridge("交易明细摘要取值", "BankBussinessConfig_0", "ebg-aqap-banks-bod-cmp"))
                    .mlDesc(Lists.newArrayList(new MultiLangEnumBridge("交易明细摘要取值", "BankBussinessConfig_0", "ebg-aqap-banks-bod-cmp")))
                    .inputType(ConfigInputType.CLICK_TEXT.getInputType())
                    .build();

    /**
     * Pay-business parameter with the inherited true/false source values and Chinese labels,
     * defaulting to false and required. Its description warns that the flag string takes up space
     * in the payment summary. It also says the flag then shows up in the summaries of transaction
     * details and receipts.
     */
    private static final PropertyConfigItem BOD_CMP_isAddKDFlagToPay =
            PropertyConfigItem.builder()
                    .key("BOD_CMP_isAddKDFlagToPay")
                    .mlName(new MultiLangEnumBridge("支付是否需要进行KD标记", "BankBussinessConfig_1", "ebg-aqap-banks-bod-cmp"))
                    .mlDesc(Lists.newArrayList(
                            new MultiLangEnumBridge(
                                  "支付是否需要进行KD标记(付款时KD标识字符串会占用摘要空间，交易明细与回单的摘要属性会包含KD标记字符串):",
                                    "BankBussinessConfig_2", "ebg-aqap-banks-bod-cmp")
                            ,new MultiLangEnumBridge("1)否 ：摘要不加入KD标记.默认方式;", "BankBussinessConfig_3", "ebg-aqap-banks-bod-cmp")
                            ,new MultiLangEnumBridge("2)是 ：摘要加入KD标记.", "BankBussinessConfig_4", "ebg-aqap-banks-bod-cmp"))
                    )
                    .mlSourceNames(mlFalseTrueCN)
                    .sourceValues(falseTrueEN)
                    .defaultValues(defaultFalse)
                    .mustInput(Boolean.TRUE)
                    .type(BankPropertyConfigType.PAY_BIZ_PARAM.getName())
                    .build();


    /**
     * Reads the static item's current value, so callers get whatever is configured for the current
     * context without holding a BankBussinessConfig.
     */
    public static boolean isAddKDFlagToPay() {
        return BOD_CMP_isAddKDFlagToPay.getCurrentValueAsBoolean();
    }

    @Override
    public String getBankVersionID() {
        // Same ID that BodCmpMetaDataImpl sets as its bank version ID.
        return "BOD_CMP";
    }

    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The list returned here is changed by addAll, so the base method must return a modifiable
        // list.
        List<PropertyConfigItem> list = getBankAddtionalPropertyConfigItems(true, false, false);
        // The detail-summary item is appended before the pay flag.
        list.addAll(Lists.newArrayList(BOD_CMP_DetailDesc, BOD_CMP_isAddKDFlagToPay));
        return list;
    }

}
