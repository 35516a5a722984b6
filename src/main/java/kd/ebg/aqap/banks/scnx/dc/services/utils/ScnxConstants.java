/*
 * Defines the bank's success return code, the transaction codes that go into the header's TX_NO,
 * and a map from allocation type label to its two-digit code.
 */
package kd.ebg.aqap.banks.scnx.dc.services.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class ScnxConstants {


    /**
     * 成功(Successful)
     */
    public static final String RETURN_CODE_SUCCESS = "000000";

    /**
     * 当前余额查询(Current balance inquiry)
     */
    public static final String TRANS_CODE_TODAY_BALANCE = "TC001";

    /**
     * 详细信息查询(detail information inquiry)
     */
    public static final String TRANS_CODE_DETAIL = "TC005";

    /**
     * 行内转账(Same bank transfer)
     */
    public static final String TRANS_CODE_SAME_PAY = "TC002";

    /**
     * 行外转账(Interbank transfer)
     */
    public static final String TRANS_CODE_INTER_PAY = "TC003";

    /**
     * 交易查询CHNL_TXCD
     */
    public static final String TRANS_CODE_QUERY_PAY = "TC004";

    /**
     * 资金划拨
     */
    public static final String TRANS_CODE_ALLOCATION_PAY = "TC011";

    /**
     * 划拨信息查询
     */
    public static final String TRANS_CODE_QUERY_ALLOCATION_PAY = "TC012";

    /**
     * 划拨类型与代码的对应关系
     */
    public static final Map<String, String> ALLOCATION_CODE_MAP = new HashMap<>(16);
    static {
        // Keys are labels loaded through ResManager, so a lookup must use the same localized text.
        // The map is filled once, in this static initializer, and stays mutable afterwards.
        ALLOCATION_CODE_MAP.put(ResManager.loadKDString("资金上划", "ScnxConstants_0", "ebg-aqap-banks-scnx-dc"), "01");
        ALLOCATION_CODE_MAP.put(ResManager.loadKDString("资金下拨", "ScnxConstants_1", "ebg-aqap-banks-scnx-dc"), "02");
    }
}
