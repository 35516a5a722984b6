/*
 * Adds to the shared message constants the success return code and a lookup from 6W2104 F_STATUS
 * codes to localized descriptions.
 */
package kd.ebg.aqap.banks.ccb.dc.services;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * 建行外联报文常量：报文节点名与数字人民币外联版共用，另有6W2104批量代发处理状态(F_STATUS)的说明
 */
public class CCB_DC_Constants extends kd.ebg.aqap.banks.ccb.ecny.services.CCB_DC_Constants {

    /**
     * The parsers in this package compare the parsed response code against this value.
     */
    public static final String SUCCESS_CODE = "000000";

    /**
     * Filled once by the static block with codes "0" to "3"; get returns null for any other code.
     */
    public static final Map<String, String> Status_OF_6W2104 = new HashMap<>(8);

    static {
        Status_OF_6W2104.put("0", ResManager.loadKDString("交易处理失败", "CCB_DC_Constants_0", "ebg-aqap-banks-ccb-dc", new Object[0]));
        Status_OF_6W2104.put("1", ResManager.loadKDString("交易处理完成", "CCB_DC_Constants_1", "ebg-aqap-banks-ccb-dc", new Object[0]));
        Status_OF_6W2104.put("2", ResManager.loadKDString("交易处理中", "CCB_DC_Constants_2", "ebg-aqap-banks-ccb-dc", new Object[0]));
        Status_OF_6W2104.put("3", ResManager.loadKDString("网银审批中", "CCB_DC_Constants_3", "ebg-aqap-banks-ccb-dc", new Object[0]));
    }
}
