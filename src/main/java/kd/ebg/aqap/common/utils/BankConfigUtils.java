/*
 * Reports whether the property configuration of a bank version declares a receipt setting.
 */
package kd.ebg.aqap.common.utils;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.ebg.aqap.common.framework.frame.BankBundleManager;
import kd.ebg.aqap.common.framework.frame.BankVersion;
import kd.ebg.aqap.common.framework.properties.PropertyConfig;
import kd.ebg.aqap.common.framework.properties.PropertyConfigItem;

public class BankConfigUtils {

    /**
     * Returns true only when the version is registered, has a PropertyConfig and lists at least
     * one item keyed bank_isReceipt. The item's value is not read.
     */
    public static boolean isHasReceipt(String bankVersion) {
        BankVersion bankVersionInfo = BankBundleManager.getInstance().getBankVersionInfo(bankVersion);
        if (bankVersionInfo != null) {
            PropertyConfig propertyConfig = bankVersionInfo.getPropertyConfig();
            if(propertyConfig != null){
                List<PropertyConfigItem> propertyConfigItemList = propertyConfig.getAllPropertyConfigItems();
                // Matching is exact and case-sensitive; Objects.equals also accepts items whose
                // key is null without throwing.
                List<PropertyConfigItem> hasReceiptPropertyConfig = propertyConfigItemList.stream().filter(o -> Objects.equals(o.getKey(), "bank_isReceipt")).collect(Collectors.toList());
                if( !hasReceiptPropertyConfig.isEmpty() ){
                    return true;
                }
            }
        }
        return false;
    }

}
