/*
 * Declares the business properties for the WZB_OPA bank version. It defines one mandatory yes/no
 * option that controls whether payments carry the KD mark. getAllPropertyConfigItems builds the
 * item list from the inherited additional items, drops the salary-payment switch and appends that
 * option. At payment time, the static isAddKDFlagToPay reads the current value of the same option.
 */
package kd.ebg.aqap.banks.wzb.opa;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.framework.properties.BankPropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.lang.MultiLangEnumBridge;

public class WzbOpaBankBusinessConfig extends BankPropertyConfig {

    public boolean isForeignBank() {
        return true;
    }

    /**
     * The source values "addKDFlag" and "normal" pair by position with the yes/no display names.
     * The default is "normal", so payments get no KD mark unless the option is changed. The field
     * is static so that the static isAddKDFlagToPay can read it without an instance.
     */
    private static final PropertyConfigItem wzb_opa_isAddKDFlagToPay = PropertyConfigItem.builder().key("wzb_opa_isAddKDFlagToPay")
                .mlName(new MultiLangEnumBridge(ResManager.loadKDString("支付是否需要进行KD标记", "WzbOpaBankBusinessConfig_0", "ebg-aqap-banks-wzb-opa"),
                        "BankBusinessConfig_12", "ebg-aqap-banks-cmbc-dc"))
                .mlDesc(Lists.newArrayList(
                        new MultiLangEnumBridge(ResManager.loadKDString("支付是否需要进行KD标记(摘要中加入KD标记,区分付款是否由银企发起):",
                                "WzbOpaBankBusinessConfig_1", "ebg-aqap-banks-wzb-opa"), "BankBusinessConfig_73", "ebg-aqap-banks-cmbc-dc"),
                        new MultiLangEnumBridge(ResManager.loadKDString("1)是 ：摘要加入KD标记",
                                "WzbOpaBankBusinessConfig_2", "ebg-aqap-banks-wzb-opa"), "BankBusinessConfig_74", "ebg-aqap-banks-cmbc-dc"),
                        new MultiLangEnumBridge(ResManager.loadKDString("2)否 ：摘要不加入KD标记，默认方式",
                                "WzbOpaBankBusinessConfig_3", "ebg-aqap-banks-wzb-opa"), "BankBusinessConfig_75", "ebg-aqap-banks-cmbc-dc")
                ))
                .mlSourceNames(Lists.newArrayList(
                        new MultiLangEnumBridge(ResManager.loadKDString("是", "WzbOpaBankBusinessConfig_4", "ebg-aqap-banks-wzb-opa"),
                                "BankBusinessConfig_2", "ebg-aqap-banks-cmbc-dc"),
                        new MultiLangEnumBridge(ResManager.loadKDString("否", "WzbOpaBankBusinessConfig_5", "ebg-aqap-banks-wzb-opa"),
                                "BankBusinessConfig_3", "ebg-aqap-banks-cmbc-dc")
                ))
                .sourceValues(Lists.newArrayList(
                        "addKDFlag", "normal"
                ))
                .defaultValues(Lists.newArrayList("normal"))
                .mustInput(true)
                .build();

    /**
     * This ID must match the one set in WzbOpaMetaDataImpl.metaDataInit, or the two classes
     * describe different versions.
     */
    public String getBankVersionID() {
        return "WZB_OPA";
    }


    /**
     * The comparison ignores case, so "ADDKDFLAG" also enables the mark. Any other value,
     * including "normal" or null, gives false.
     */
    public static boolean isAddKDFlagToPay() throws EBServiceException {
        return "addKDFlag".equalsIgnoreCase(wzb_opa_isAddKDFlagToPay.getCurrentValue());
    }

    public List<PropertyConfigItem> getAllPropertyConfigItems() {
        // The filter drops the item keyed IS_OPEN_PAY_FOR_SALARY, so this version does not offer
        // that option. Collecting into a new list means the append below works on a list built
        // here, not the one the base method returned.
        List<PropertyConfigItem> coreConfigItemList = this.getBankAddtionalPropertyConfigItems(false, false);
        coreConfigItemList = coreConfigItemList.stream().filter(e -> !"IS_OPEN_PAY_FOR_SALARY".equals(e.getKey()))
                .collect(Collectors.toList());
        // The KD option is appended last, so it always follows the inherited items.
        coreConfigItemList.addAll(Lists.newArrayList(wzb_opa_isAddKDFlagToPay));
        return coreConfigItemList;
    }

}
