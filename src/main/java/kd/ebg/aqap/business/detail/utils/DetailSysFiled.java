/*
 * Stores a named system field on a detail record. set writes every key-value pair into the
 * record's general field map and, for a fixed set of known keys, also copies the value into the
 * matching typed property; get and delete act only on the field map.
 */
package kd.ebg.aqap.business.detail.utils;

import kd.ebg.aqap.common.model.DetailInfo;

public class DetailSysFiled {
    public static void set(DetailInfo detailInfo, String key, String value) {
        // Matching is exact and case-sensitive, and KDRetFlag fills two properties at once.
        // Unknown keys fall through to the default and are stored only in the map.
        switch (key) {
            case "KDRetFlag":
                detailInfo.setPayBankDetailSeqID(value);
                detailInfo.setKdFlag(value);
                break;
            case "agentAccNo":
                detailInfo.setAgentAccNo(value);
                break;
            case "agentAccName":
                detailInfo.setAgentAccName(value);
                break;
            case "agentAccBkName":
                detailInfo.setAgentAccBankName(value);
                break;
            case "busType":
                detailInfo.setBusType(value);
                break;
            case "transtype":
                detailInfo.setTransType(value);
                break;
            case "bizRefNo":
                detailInfo.setBizRefNo(value);
                break;
            case "receiptNo":
                detailInfo.setReceiptNo(value);
                break;
            case "VouhNo":
                detailInfo.setVouhNo(value);
                break;
            default:
                break;
        }
        detailInfo.setSys(key, value);
    }

    public static String get(DetailInfo detailInfo, String key) {
        return detailInfo.getSys(key);
    }

    public static void delete(DetailInfo detailInfo, String key) {
        detailInfo.delSys(key);
    }
}
