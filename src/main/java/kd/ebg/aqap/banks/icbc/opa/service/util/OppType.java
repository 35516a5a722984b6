/*
 * Translates counterparty-type codes and transaction-type codes into localized display names
 * through two fixed lookup tables that are filled once when the class loads.
 */
package kd.ebg.aqap.banks.icbc.opa.service.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class OppType {
    private static final Map<String, String> oppTypeMap = new HashMap<>();
    private static final Map<String, String> transTypeMap = new HashMap<>();

    static {
        // Counterparty codes 1 to 5 map to operating institution, commercial bank, online shopping
        // platform, operator and offline merchant.
        oppTypeMap.put("1", ResManager.loadKDString("运营机构", "OppType_0", "ebg-aqap-banks-icbc-opa", new Object[0]));
        oppTypeMap.put("2", ResManager.loadKDString("商业银行", "OppType_1", "ebg-aqap-banks-icbc-opa", new Object[0]));
        oppTypeMap.put("3", ResManager.loadKDString("网购平台", "OppType_2", "ebg-aqap-banks-icbc-opa", new Object[0]));
        oppTypeMap.put("4", ResManager.loadKDString("运营商", "OppType_3", "ebg-aqap-banks-icbc-opa", new Object[0]));
        oppTypeMap.put("5", ResManager.loadKDString("线下商户", "OppType_4", "ebg-aqap-banks-icbc-opa", new Object[0]));

        // The transaction codes are 111 top-up, 113 transfer, 114 collection, 115 payment, 116
        // full refund, 117 partial refund and 301 payment order, plus 112 with its own label.
        transTypeMap.put("111", ResManager.loadKDString("充值", "OppType_5", "ebg-aqap-banks-icbc-opa", new Object[0]));
        transTypeMap.put("112", ResManager.loadKDString("体现", "OppType_6", "ebg-aqap-banks-icbc-opa", new Object[0]));
        transTypeMap.put("113", ResManager.loadKDString("转账", "OppType_7", "ebg-aqap-banks-icbc-opa", new Object[0]));
        transTypeMap.put("114", ResManager.loadKDString("收款", "OppType_8", "ebg-aqap-banks-icbc-opa", new Object[0]));
        transTypeMap.put("115", ResManager.loadKDString("支付", "OppType_9", "ebg-aqap-banks-icbc-opa", new Object[0]));
        transTypeMap.put("116", ResManager.loadKDString("全额退款", "OppType_10", "ebg-aqap-banks-icbc-opa", new Object[0]));
        transTypeMap.put("117", ResManager.loadKDString("部分退款", "OppType_11", "ebg-aqap-banks-icbc-opa", new Object[0]));
        transTypeMap.put("301", ResManager.loadKDString("支付下单", "OppType_12", "ebg-aqap-banks-icbc-opa", new Object[0]));
    }

    /**
     * Single shared instance; the tables are static, so every caller sees the same mappings.
     */
    public static final OppType INSTANCE = new OppType();

    private OppType() {

    }

    /**
     * Returns null for any code outside 1 to 5, including null, so callers must handle a missing
     * label.
     */
    public String convert2Bank(String ebgTypeCode) {
        return oppTypeMap.get(ebgTypeCode);
    }

    /**
     * Returns null for codes not in the transaction table, for example "118".
     */
    public String convertTrans(String ebgTypeCode) {
        return transTypeMap.get(ebgTypeCode);
    }
}
