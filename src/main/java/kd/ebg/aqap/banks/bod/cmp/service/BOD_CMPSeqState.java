/*
 * Turns a bank transaction-state code into a localized message. The codes "3", "6", "8" and "9"
 * mean processing at the bank, failed, result unknown and succeeded; any other code gets an
 * unknown-state message.
 */
package kd.ebg.aqap.banks.bod.cmp.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StringUtils;

public class BOD_CMPSeqState {
    /**
     * Raw map filled once in the static initializer and only read afterwards.
     */
    private static Map bankCodes;

    static {
        bankCodes = new HashMap();
        bankCodes.put("3", ResManager.loadKDString("银行落地处理中", "BOD_CMPSeqState_0", "ebg-aqap-banks-bod-cmp", new Object[0]));
        bankCodes.put("6", ResManager.loadKDString("交易失败", "BOD_CMPSeqState_1", "ebg-aqap-banks-bod-cmp", new Object[0]));
        bankCodes.put("8", ResManager.loadKDString("交易结果未知", "BOD_CMPSeqState_2", "ebg-aqap-banks-bod-cmp", new Object[0]));
        bankCodes.put("9", ResManager.loadKDString("交易成功", "BOD_CMPSeqState_3", "ebg-aqap-banks-bod-cmp", new Object[0]));
    }

    public static String getByStateID(String stateID) {
        // Null or blank input, for example "  ", which trims to length zero, returns the
        // empty-state message.
        if (stateID == null || stateID.trim().length() < 1) {
            return ResManager.loadKDString("流水状态为空", "BOD_CMPSeqState_4", "ebg-aqap-banks-bod-cmp", new Object[0]);
        } else {
            // The lookup uses the ID as given, not trimmed, so " 9" misses the "9" entry.
            String stateMsg = (String)bankCodes.get(stateID);
            // A code not in the map, for example "5", gets the unknown-state message.
            return StringUtils.isEmpty(stateMsg) ? ResManager.loadKDString("未知的流水状态", "BOD_CMPSeqState_5", "ebg-aqap-banks-bod-cmp", new Object[0]) : stateMsg;
        }
    }
}
